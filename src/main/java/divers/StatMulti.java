/*
 * Counts how many consecutive lines share the same first semicolon-separated field and writes one
 * "key;count" line for each such run, so a key that comes back after another key gets a second
 * line.
 */
package divers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StatMulti {
	public static void main(String[] args) throws IOException{
		
		BufferedReader br = new BufferedReader(new FileReader(new File("/Users/someuser/MesDocuments/travail/projets_recherche/enCours/FAMILLE_MULTI/gp_atLeast6paralogues_lev1_1CDS.txt")));
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File("/Users/someuser/MesDocuments/travail/projets_recherche/enCours/FAMILLE_MULTI/gp_atLeast6paralogues_lev1_1CDS_stat.txt")));
		String line;
		boolean first = true;
		String cluster = "toto";
		int nb = 0;
		String[] tmp;
		while ((line = br.readLine())!=null) {
			tmp = line.split(";");
			// Lines with fewer than two fields are neither counted nor allowed to end a run.
			if (tmp.length < 2) continue;
			if (first) {cluster = tmp[0]; nb =0;}
			else if (!cluster.equals(tmp[0])) { 
				bw.write(cluster+";"+nb+"\n");
				cluster = tmp[0]; nb =0; 
			}
			nb++;
			first = false;
		}
		// The last run has no later key to close it, so it is written once the loop ends.
		bw.write(cluster+";"+nb+"\n");
		br.close();
		bw.close();
	}

}
