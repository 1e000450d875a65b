/*
 * Reshapes a space-separated table into long form. The first line supplies the column names, and
 * each later row yields one "rowId;columnName;value" line for every column from the third onward.
 */
package divers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Rpkm2obs {

	public static void main(String[] args) throws IOException {
		String path = "/Users/jdoe/MesDocuments/travail/projets_recherche/enCours/EPO/couvertureParContig/analyses/";
		BufferedReader br = new BufferedReader(new FileReader(path+"Coverage_EPO_EPO_all.txt"));
		BufferedWriter bw = new BufferedWriter(new FileWriter(path+"Coverage_EPO_EPO_all_obs.txt"));
		String line = br.readLine();
		String[] headers = line.split(" ");
		while((line=br.readLine())!=null){
			try{
				if(line.isEmpty())
					continue;
				String[] tmp = line.split(" ");
				// Columns 0 and 1 are never emitted, and header index i labels column i, so rows
				// must line up with the header.
				for(int i=2;i<tmp.length;i++){
					bw.write(tmp[0]+";"+headers[i]+";"+tmp[i]+"\n");
				}
			}
			catch(Exception e){
				// Any parse or index failure prints the offending row and its stack trace, then
				// exits with status 1.
				System.out.println(line);
				e.printStackTrace();
				System.exit(1);
			}
		}
		bw.close();
		br.close();
	}

}
