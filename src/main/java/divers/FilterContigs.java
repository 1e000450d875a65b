/*
 * Copies to args[1] the rows of args[0] whose per-sample values pass a coverage threshold,
 * prefixing each kept row with its count of passing values.
 */
package divers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FilterContigs {
	
	public static void main(String args[]) throws IOException{
		BufferedReader br = new BufferedReader(new FileReader(args[0]));
		BufferedWriter bw = new BufferedWriter(new FileWriter(args[1]));
		String line;
		double lgRead=150;
		// Discards the header line.
		br.readLine();
		int nbExploitable = 0;
		while((line=br.readLine())!=null){
			String[] tmp = line.split(" ");
			if(tmp.length<2){
				continue;
			}
			double sum=0;
			int nbValid=0;
			double lgContig=Double.parseDouble(tmp[1]);
			for(int i=2;i<tmp.length;i++){
				double val = Double.parseDouble(tmp[i]);
				sum+=val;
				// Scales each value by read length over contig length, so 50*150/1000 = 7.5
				// counts, while 40*150/1000 = 6 does not.
				if(val*lgRead/lgContig>6)
					nbValid++;
			}
			if(nbValid>=30){
				bw.write(nbValid+"++ "+line+"\n");
			}
			
		}
		br.close();
		bw.close();
		
	}

}
