/*
 * Reads a FASTA-style file named by the first argument, checks that every sequence has the length
 * of the first, then prints a line for each pair of sequences. Each line gives the two names, the
 * positions compared, the positions that match, and the matching fraction. nbMatch compares a pair
 * only over the columns where neither sequence is in a leading or trailing run of 'N'.
 */
package divers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwoSequenceDist {
	/**
	 * Returns the count of leading 'N' characters, which is also the index of the first other
	 * character; an all-'N' string gives its length.
	 */
	private static int computeFirstNonN(String seq1) {
		int firstNonN = 0;
		boolean find = false;
		for (int i=0; (!find)&&(i<seq1.length()); i++ ) {
			if (seq1.charAt(i) == 'N') firstNonN++;
			else find = true;
		}
		return firstNonN;
	}
	/**
	 * Returns the index of the last character that is not 'N', or -1 if every character is 'N'.
	 */
	private static int computeLastNonN(String seq1) {
		boolean find = false;
		int lastNonN = seq1.length()-1;
		for (int i=seq1.length()-1; (!find)&&(i>=0); i-- ) {
			if (seq1.charAt(i) == 'N') lastNonN--;
			else find = true;
		}
		return lastNonN;
	}

	/**
	 * Returns {tested, matched, fraction}. Every column in the shared window counts as tested, but
	 * only identical A, C, G or T counts as a match. For example, "NACGT" against "AACTT" gives a
	 * window of 1..4 (A/A, C/C, G/T, T/T), which is 4 tested and 3 matched, so the fraction is
	 * 0.75. An empty window gives 0 tested and a NaN fraction.
	 */
	public static double[] nbMatch(String seq1, String seq2) {
		int firstNonN = Math.max(computeFirstNonN(seq1), computeFirstNonN(seq2));
		int lastNonN = Math.min(computeLastNonN(seq1), computeLastNonN(seq2));
		double nbTest = 0;
		double nbMatch = 0;
		for (int i=firstNonN; i<=lastNonN; i++) {
			nbTest++;
			
			if ((seq1.charAt(i) == seq2.charAt(i))&&((seq1.charAt(i) == 'A')||(seq1.charAt(i) == 'C')||(seq1.charAt(i) == 'G')||(seq1.charAt(i) == 'T'))) nbMatch++;
		}
		
		double pcHomo = nbMatch/nbTest;
		double[] res = {nbTest, nbMatch, pcHomo}; 
		return res; 
	}

	public static void main(String[] args) throws IOException {
		double[] homology;

		String fichier = args[0];
		String id = "";
		String seq = "";

		BufferedReader in = new BufferedReader(new FileReader(fichier));
		String str;
		Vector<String> names = new Vector<String>();
		Vector<String> sequences = new Vector<String>();

		while ((str = in.readLine()) != null) {
			if (!str.equals("")) {
				Pattern pattern = Pattern.compile("^>(.*)");
				Matcher matcher = pattern.matcher(str);
				if (matcher.find()) {
					// A header that has no sequence lines before the next header is replaced
					// rather than stored.
					if (seq.equals("")) {
						id = matcher.group(1);
						seq = "";
					}
					else {
						names.add(id);
						sequences.add(seq.toUpperCase());
						id = matcher.group(1);
						seq = "";
					}
				}
				else seq = seq.concat(str.toUpperCase());
			}
		}//fin while
		// The last record is stored here because no later header triggers it.
		names.add(id);
		sequences.add(seq);
		String nameRef = names.get(0);
		String seqRef = sequences.get(0);
		
		// Any length mismatch with the first sequence stops the program with status 1 before any
		// pair is printed.
		for (int i=0; i<sequences.size(); i++) {
			String seq2 = sequences.get(i);
			if (seqRef.length() != seq2.length()) {
				System.out.println(nameRef+" and "+names.get(i)+" are not aligned "+seqRef.length()+" "+seq2.length());
				System.exit(1);
			}
		}
		// Each unordered pair is printed once, with i before j.
		for (int i=0; i<sequences.size(); i++) {
			for (int j=i+1; j<sequences.size(); j++) {
				nameRef = names.get(i);
				seqRef = sequences.get(i);
				//seq to test
				String SeqTotest = sequences.get(j);
				//calculs
				homology = nbMatch(seqRef,SeqTotest);
				System.out.println(nameRef+"\t"+names.get(j)+"\t"+(int)homology[0]+"\t"+(int)homology[1]+"\t"+homology[2]);
				
			}
		}
	}

}
