package divers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * this class reads an haplotype matrix and exports information concerning the haplotypes
 */
public class Haplotypes {
	int[][] haplo; //used to record markers values of each haplotypes
	String[] marker_names;
	String[] haplo_names;
	String[] haplo_dates;
	
	/**
	 * The file is read twice: the first pass counts data lines to size the arrays, the second
	 * fills them. Both passes use the same comma test, so the counts always match.
	 */
	public  Haplotypes(String file) throws IOException {
		 BufferedReader br = new BufferedReader(new FileReader(file));
		 String line = br.readLine();
		 String[] tmpFields = line.split(",");
		 int nbField = tmpFields.length; 
		 marker_names = new String[nbField-2];
		 for(int i=2; i< tmpFields.length; i++){
			 marker_names[i-2]= tmpFields[i];
		 }
		 for(int i=0; i< marker_names.length; i++)
			 System.out.println(marker_names[i]);
		 
		 int nbHaplo = 0;
		 while((line = br.readLine())!=null){
		    // A line needs a comma after its first character to count; lines without one, or
		    // starting with one, are skipped.
		    if ( line.indexOf(',')>0){
		    		nbHaplo++;
		    }
		 }
		 br.close();
		 haplo = new int[nbHaplo][marker_names.length];
		 haplo_names = new String[nbHaplo];
		 haplo_dates = new String[nbHaplo];
		 br = new BufferedReader(new FileReader(file));
		 line = br.readLine();
		 
		 int numHaplo=0;
		 while((line = br.readLine())!=null){
			if ( line.indexOf(',')>0){
				tmpFields = line.split(",");
				haplo_dates[numHaplo]= tmpFields[0];
				haplo_names[numHaplo]= tmpFields[1];
				for(int i=2; i< tmpFields.length; i++){
					 // A row with fewer fields than the header leaves its last markers at 0,
					 // meaning unknown.
					 haplo[numHaplo][i-2]= Integer.parseInt(tmpFields[i]);
				}
		  	    numHaplo++;
			}
		}
		 br.close();
	}
	
	public void export_compatibility_csv(String file) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		
		for(int i=0; i< haplo_names.length; i++){
			bw.write(","+haplo_names[i]);
		}
		for(int i=0; i< haplo.length; i++){
			bw.write("\n"+haplo_names[i]);
			// Every pair is tested in both orders, so the matrix is symmetric and its diagonal is
			// always 1.
			for(int j=0; j< haplo.length; j++){
				boolean compatible =true;
				for(int m =0; m< marker_names.length && compatible; m++){
					if(haplo[i][m]!=haplo[j][m] && haplo[i][m] * haplo[j][m]!=0){//here we consider the haplotypes as compatible if they have the same value for a marker BUT also if one of them contains a 0 which mean that we do not know
						compatible=false;
					}
				}
				if (compatible)
					bw.write(",1");
				else bw.write(",0");
			}
		}
		bw.close();
	}
	
	
	
	/**
	 * print the list of compatible haplotypes, one line "i,j" for each pair of compatible haplotypes i and j (indices start at 0).
	 */
	public void export_compatibility_graph(String file) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		for(int i=0; i< haplo.length; i++){
			boolean first=true;
			for(int j=0; j< haplo.length; j++){
				boolean compatible =true;
				for(int m =0; m< marker_names.length && compatible; m++){
					if(haplo[i][m]!=haplo[j][m] && haplo[i][m] * haplo[j][m]!=0){//here we consider the haplotypes as compatible if they have the same value for a marker BUT also if one of them contains a 0 which mean that we do not know
						compatible=false;
					}
				}
				if (compatible){
					// Each compatible pair appears as both "i,j" and "j,i", and every haplotype is
					// listed with itself.
					bw.write(i+","+j+"\n");
				}
			}
		}
		bw.close();
	}
	
	public void exportSeqId(String file) throws IOException{
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		for(int i=0; i< haplo.length; i++){
			bw.append("@"+i+"@");
			for(int m=0; m< marker_names.length; m++){
				bw.write("\t"+haplo[i][m]);
			}
			bw.write("\t"+haplo_names[i]+"\n");
		}
		
		bw.close();
	}
	
	public void exportReadableCluster(String cluster_file, String out_file, int nbChar) throws IOException{

		BufferedWriter bw = new BufferedWriter(new FileWriter(out_file));
		BufferedReader br = new BufferedReader(new FileReader(cluster_file));
		String line;
		int clusterNum=1;
		// Reused for every cluster; the loop below overwrites it from the first member each time.
		int [] haploModel= new int[marker_names.length];
		while( (line = br.readLine())!=null){
			// Each line lists 0-based row indices into haplo. An empty line yields no field and
			// is skipped.
			String[] haplo_str_ids = line.isEmpty() ? new String[0] : line.split(" ");
			int[] haplo_ids = new int[haplo_str_ids.length];
			for(int i=0; i<haplo_ids.length; i++){
				haplo_ids[i] = Integer.parseInt(haplo_str_ids[i]);
			}
			if(haplo_ids.length<1)
				continue;
			//define sequence of the model haplotypes and check if all other haplotypes are actually compatible
			for(int m=0; m<marker_names.length; m++)
				haploModel[m] =haplo[haplo_ids[0]][m];
			for(int h=0; h<haplo_ids.length; h++){
				for(int m=0; m<marker_names.length; m++){
					// An unknown (0) in the model takes the first known value from a later member.
					// On a conflict only a message is printed and the model keeps its earlier
					// value.
					if(haploModel[m]==0)
						haploModel[m] =haplo[haplo_ids[h]][m];
					else {
						if(haplo[haplo_ids[h]][m]==0 || haplo[haplo_ids[h]][m]==haploModel[m]){
							
						}
						else{
							System.out.println("bug incompatible haplotype "+haplo_names[haplo_ids[h]]);
						}
					}
				} 
			}
			for(int m=0; m<marker_names.length; m++){
				if(m>0)
					bw.write(",");
				// Each marker is left-padded with zeros, e.g. 7 with nbChar 3 gives "007".
				bw.write(""+format(haploModel[m]+"", nbChar));
			}
			for(int i=0; i<haplo_ids.length; i++){
				bw.write(","+haplo_names[haplo_ids[i]]);
			}
			bw.append("\n");
			clusterNum++;
		}
		br.close();
		bw.close();
	}
	
	public void exportReadableClusterBasic(String cluster_file, String out_file, int nbChar) throws IOException{

		BufferedWriter bw = new BufferedWriter(new FileWriter(out_file));
		BufferedReader br = new BufferedReader(new FileReader(cluster_file));
		String line;
		int clusterNum=1;
		while( (line = br.readLine())!=null){
			String[] haplo_ids = line.isEmpty() ? new String[0] : line.split(" ");
			if(haplo_ids.length<1)
				continue;
			// Clusters are numbered from 1 in file order.
			bw.write("cluster_"+clusterNum);
			for(int i=0; i<haplo_ids.length; i++){
				bw.write(","+haplo_names[Integer.parseInt(haplo_ids[i])]);
			}
			bw.append("\n");
			clusterNum++;
		}
		br.close();
		bw.close();
	}
	
	/**
	 * Longer values are returned unchanged; a minus sign is padded too, e.g. -5 with nbChar 3
	 * gives "0-5".
	 */
	private String format(String id, int nbChar){
		String res=id;
		while(res.length()<nbChar){
			res = "0"+res;
		}
		return res;
	}
	
	
	public static void main(String args[]) throws IOException{
		System.out.println(args.length);
		if(args.length<4){
			System.out.println("This program transforms the MACE output list of haplotype clusters (where each haplotype is represented by its position in the haplotype_input) file into a human readable output (i.e. haplotype of the cluster followed by the list of haplotypes belonging to this cluster.");
			System.out.println("usage: input_haplotype_file.csv input_cluster_file.clique output_cluster_file.clique nbCharPerMarker");
			System.exit(1);
		}

		Haplotypes haplos = new Haplotypes(args[0]);
		haplos.exportReadableCluster(args[1], args[2],Integer.parseInt(args[3]));
	}

}
