package divers;

import com.sun.tools.javac.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MedianQPCR {

	/**
	 * reads a csv file and finds the time at which the cumulative value is closest to half of the total
	 */
	public static void main(String[] args) throws IOException {
		if(args.length<1){
			System.out.println("please provide the csv file as parameter");
			System.exit(1);
		}
		
		BufferedReader br = new BufferedReader(new FileReader(new File(args[0])));
		String line;
		//skip lines until the header of the data
		while((line=br.readLine())!=null){
			if(line.startsWith("Time,Value")){
				//nothing else to do the data will be on the next line
				break;
			}
		}
		// The value uses a comma as its decimal separator, the same as the field separator. dec
		// tracks the expected hundredths of the time, stepping by inc and wrapping at 100. When it
		// is 0, the time has no decimal field.
		int dec=0;
		int inc=5;
		Vector<Pair<String, Double>> cumul = new Vector<Pair<String, Double>>();
		double currentVal=0.0;
		double total=0.0;
		String currentTime="";
		
		while((line=br.readLine())!=null){
			String[] infos = line.split(",");
			if(infos.length<2)
				break;
			if(dec==0){
				currentTime =infos[0];
				// For example, with dec 0, "3,1,25" gives time 3 and value 1.25.
				currentVal = Double.parseDouble(line.substring(infos[0].length()+1).replace(",", "."));
			}
			else{
				//the time has a decimal part, split from it by the comma
				currentTime =infos[0]+"."+infos[1];
				currentVal = Double.parseDouble(line.substring(infos[0].length()+infos[1].length()+2).replace(",", "."));
			}
			// Negative values are still recorded, but they do not add to the total.
			if(currentVal>0)
				total+=currentVal;
			cumul.add(new Pair<String, Double>(currentTime, total));
			System.out.println(currentTime+"\t"+currentVal+"\t"+total);
			dec= (dec+inc)%100;
		}
		br.close();
		double middle = total/2;
		System.out.println("The median corresponds to a cumulative value of: "+middle);
		int bestRes=0;
		double diffMin=Double.MAX_VALUE;
		for(int i=0; i<cumul.size(); i++){
			Pair<String, Double> cur = cumul.get(i);
			// The strict comparison keeps the earliest row on ties.
			if(Math.abs(cur.snd-middle)< diffMin){
				bestRes=i;
				diffMin = Math.abs(cur.snd-middle); 
			}
		}
		// This throws if no data row followed the header.
		Pair<String, Double> cur = cumul.get(bestRes);
		System.out.println("median found at time: "+cur.fst+"\twith a cumulative value of: "+cur.snd);
	}

}
