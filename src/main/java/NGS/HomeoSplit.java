/*
 * Splits each contig of an ALR table of per-accession nucleotide read counts into two alternative
 * sequences at sites where many accessions look heterozygous. parseAlrFile groups site lines under
 * each '>' contig header and passes each group to analyseContig, which parses counts with
 * readPosition into a site × accession × class array, selects questionable sites with
 * questionablePosition and builds a pooled consensus with getMostFreqNuc. When enough sites are
 * questionable, findML_byAcc scores candidate patterns on those sites with the binomial
 * log-likelihood of computeLk_lk_comp, and findComplement gives the second pattern; both are
 * spliced into the consensus and written as FASTA, with a summary line per sequence on standard
 * output. alr2fasta and export2fasta follow the same parsing path but write only the pooled
 * consensus. All methods share the thresholds and count layout set by the constructor.
 */
package NGS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.distribution.BinomialDistribution;

public class HomeoSplit {

	/**
	 * Matches one accession's bracketed counts such as [12/0/3/0], or five numbers when deletions
	 * are counted; capture groups are read in the order A, C, G, T, deletion.
	 */
	Pattern sitePattern;
	
	String OriginalSeq;
	
	// condition to say that it can be splitted
	double minPcHtz;
	/**
	 * A site is questionable only when the mean reads per accession strictly exceeds this.
	 */
	double minAvgCov;
	/**
	 * Minimum reads for a class to count as present in an accession; twice this value is the
	 * coverage an accession needs at a site to enter the likelihood.
	 */
	int seuilGenotype;
	
	/**
	 * Index-to-letter table; index 5 is N_code, used when no class has reads.
	 */
	char [] int2nuc;
	
	/**
	 * Bounds each per-accession ratio to [epsProba, 1-epsProba], so the binomial probability of
	 * any count from 0 to the total is never exactly zero because of a ratio of 0 or 1.
	 */
	double epsProba;
	
	Random generator;
	
	int nbReadId=5; // 0=A, 1 = C, 2 = G, 3=T, 4 = -; index nbReadId holds the total read count
	/**
	 * Code for a site with no reads in any counted class; it equals nbReadId, so indexing a count
	 * row with it reads the total.
	 */
	private int N_code=5;
	
	/**
	 * Number of count groups per bracket, 4 or 5 as set by withDel; without deletions index 4
	 * stays 0.
	 */
	int nbCounts;
	
	/**
	 * Stores the thresholds and picks the bracket pattern: withDel expects five counts per
	 * accession, otherwise four.
	 */
	public HomeoSplit(double minPcHtz, double minAvgCov, int seuilGenotype, double epsProba, boolean withDel){
		this.minPcHtz= minPcHtz;
		this.minAvgCov= minAvgCov;
		this.seuilGenotype= seuilGenotype;
		this.epsProba= epsProba;

		int2nuc= new char[6]; // 0=A, 1 = C, 2 = G, 3=T, 4= [- ou next]ERROR, 5= N
		int2nuc[0]='A';
		int2nuc[1]='C';
		int2nuc[2]='G';
		int2nuc[3]='T';
		int2nuc[4]='-'; // les derniers sont les -
		int2nuc[5]='N'; // on fera pas de distinction entre -- et N pour desambiguation
		
		if (withDel){
			System.out.println("take deletion count into account");
			sitePattern= Pattern.compile("\\[(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)\\]");
			nbCounts= 5;
		}
		else{
			System.out.println("no deletion count expected");
			sitePattern= Pattern.compile("\\[(\\d+)/(\\d+)/(\\d+)/(\\d+)\\]");
			nbCounts= 4;
		}
		
		generator= new Random();
	}
	
	/**
	 * Maps a base letter to its count index; 'N' gives 5, the total slot and N_code, and any other
	 * character, lowercase included, gives -1.
	 */
	public int nucToInt(char nuc){
		int res=-1;
		
		switch(nuc){
		case 'A':
			res=0;
			break;
		case 'C':
			res=1;
			break;
		case 'G':
			res=2;
			break;
		case 'T':
			res=3;
			break;
		case '-':
			res=4;
			break;
		case 'N':
			res=5;
			break;
		}
		return res;
	}
	
	/**
	 * Parses one tab-separated site line into an nbAcc × 6 count array and appends the first
	 * column to originalSeq. When the second column is not "M", counts come from bracket groups,
	 * filled into accessions in order of appearance, so there must be no more groups than nbAcc.
	 * For "M" lines, each column from the third on is one accession's read total, all given to the
	 * base in the first column.
	 */
	int[][] readPosition(String line, int nbAcc, StringBuffer originalSeq){
		// 0 = A, 1 = C, 2 = G, 3 = T, 4 = - ou N
		int [][] nucCounts= new int[nbAcc][nbReadId+1]; // le +1 c'est pour l'id du read
		
		String []tmp= line.split("\t");
		
		originalSeq.append(tmp[0]);
		
		if (!tmp[1].equals("M")){
			
			Matcher matcher= sitePattern.matcher(line);
			
			int indiv=0;
			while(matcher.find()){
				
				for(int baseId=0; baseId < nbCounts; baseId++){
					nucCounts[indiv][baseId]= Integer.parseInt(matcher.group(baseId+1));
					// Each class count also adds to the total at nbReadId; for example [3/0/5/0]
					// gives a total of 8.
					nucCounts[indiv][nbReadId]+=nucCounts[indiv][baseId];
				}
				
				indiv++;
			}
		}
		else{
			// positions monomorphes
			int nucM= nucToInt( tmp[0].charAt(0) );
			// Unknown letters leave every row at zero; for 'N', nucM equals nbReadId, so only the
			// total is set.
			if (nucM>=0){
				for(int i=2; i < tmp.length; i++){
					// Column i holds accession i-2; the same value goes to the base count and to
					// the total.
					nucCounts[i-2][nucM]= nucCounts[i-2][nbReadId]= Integer.parseInt(tmp[i]);
				}
			}
		}
		
		return nucCounts;
	}
	
	/**
	 * Prints rows tab-separated, one line per row, using the width of the first row for all rows.
	 */
	void printArray(int [][] data){
		for(int i=0; i < data.length; i++){
			for (int j=0; j < data[0].length;j++){
				System.out.print(data[i][j]+ "\t");
			}
			System.out.println();
		}
	}
	
	/**
	 * Returns 0-based site indexes in increasing order. A site is kept when the share of
	 * accessions with at least two classes at or above seuilGenotype strictly exceeds minPcHtz,
	 * and the mean reads per accession strictly exceeds minAvgCov. Example: 2 heterozygous
	 * accessions out of 4 give 0.5, which is not kept when minPcHtz is 0.5.
	 */
	int [] questionablePosition(int [][][] freq){
		ArrayList<Integer> questionnableSite= new ArrayList<Integer>();
		
		for(int s=0; s < freq.length; s++){
			int nbHtz=0;
			double nbReads=0.0;
			
			// compte le nb d'individu avec plus d'un nuc avec une proportion>= seuil
			for(int id=0; id < freq[s].length; id++){
				nbReads+= freq[s][id][nbReadId];
				int nbNuc=0;
				for(int nuc=0; nuc <nbReadId; nuc++){ // on compte l'insertion comme un allele ==> mais pb chaque nuc a ~proba1/5
					if (freq[s][id][nuc]>=seuilGenotype){
						nbNuc++;
					}
				}
				if (nbNuc>=2){
					nbHtz++;
				}
			}
			
			// With no accessions both ratios are NaN, and the site fails the test below.
			double pcHtz= (double) nbHtz/(double)freq[s].length;
			double cov=  nbReads/(double)freq[s].length;
			
			if ((pcHtz>minPcHtz) && (cov>minAvgCov)){
				questionnableSite.add(s); // 0 index
			}
		}
		
		int [] res= new int [questionnableSite.size()];
		int i=0;
		for(Integer pos: questionnableSite){
			res[i++]=pos;
		}
		
		return res;
	}
	
	/**
	 * Builds one accession's majority pattern: at each site, the class 0-4 with the most reads,
	 * with ties going to the lower index, or N_code when that accession has no reads in those
	 * classes.
	 */
	private int [] getMostFq(int [][][] nucfreq, int acc){
		int [] mostFq= new int [nucfreq.length];
		
		// loop on the seq
		for(int site=0;site < nucfreq.length; site++){
			mostFq[site]=0;
			for(int nuc=1; nuc < nbReadId; nuc++){
				if (nucfreq[site][acc][nuc]>nucfreq[site][acc][mostFq[site]]){
					mostFq[site]=nuc;
				}
			}
			
			// if all 0 ==> your a N
			if (nucfreq[site][acc][mostFq[site]]==0){
				mostFq[site]=N_code;
			}
		}
		
		return mostFq;
	}
	
	
	/**
	 * Converts class indexes to letters through int2nuc; an index outside 0-5 throws.
	 */
	private String nucNumberToString(int [] intSeq){
		StringBuffer bf= new StringBuffer("");
		
		for(int i=0; i < intSeq.length; i++){
			bf.append(int2nuc[intSeq[i]]);
		}
		
		return bf.toString();
	}
	
	// output index = accession
	double [] cdsRatioPerAccNoZeroAvgRatio(int [][][] nucfreq, int [] aPossibleCDS ){
		// For each accession, averages the share of reads matching the candidate's class over
		// sites where its total reaches 2*seuilGenotype. Example with seuilGenotype 3: sites with
		// 7 of 10 and 10 of 20 reads give (0.7+0.5)/2 = 0.6. The mean is clamped to [epsProba,
		// 1-epsProba]; -1 marks an accession with no qualifying site, which the likelihood then
		// skips.
		double [] cdsRatioPerAcc= new double [nucfreq[0].length];
		
		for(int acc=0;  acc < nucfreq[0].length; acc++){
			int nbRatio=0;
			double sumRatio=0;
			cdsRatioPerAcc[acc]=-1;
			// on compte ou CDS est different du reste
			for(int site=0; site < nucfreq.length; site++){
				if (nucfreq[site][acc][nbReadId]>= 2*seuilGenotype){
					nbRatio++;
					// A candidate class of N_code indexes the total, giving a share of 1.
					sumRatio+= nucfreq[site][acc][aPossibleCDS[site]]/(double)nucfreq[site][acc][nbReadId];
				}
			}
			
			if (nbRatio>0){
				cdsRatioPerAcc[acc]= sumRatio/nbRatio ;
				if (cdsRatioPerAcc[acc]< epsProba){
					cdsRatioPerAcc[acc]= epsProba;
				}
				if (cdsRatioPerAcc[acc]> (1-epsProba)){
					cdsRatioPerAcc[acc]= (1-epsProba);
				}
				
			}
			else{
				cdsRatioPerAcc[acc]=-1;
			}
		}
		
		return cdsRatioPerAcc;
	}
	
	
	
	// binomial
	double computeLk_lk_comp(int [][][] nucfreq, int [] aPossibleCDS){
		// Sums log-likelihoods over each site and each accession that has a ratio and enough
		// coverage. The candidate's count is scored under Binomial(total, ratio) and the
		// complement's count under Binomial(total, 1-ratio). An N_code in the candidate gives
		// negative infinity, and so does any zero probability, which ends the scan early.
		double lk=0;
		
		// find the complement
		int [] complement= findComplement(nucfreq, aPossibleCDS);
		
		double [] cdsRatios= cdsRatioPerAccNoZeroAvgRatio(nucfreq, aPossibleCDS);
		
		
		// loop on the positions
		for(int site=0; site < nucfreq.length; site++){
			if (aPossibleCDS[site]==N_code){
				return Double.NEGATIVE_INFINITY;
			}
			
			// loop on the populations
			for(int acc=0; acc < nucfreq[site].length; acc++){
				
				if (cdsRatios[acc]>=0){
					if (nucfreq[site][acc][nbReadId]>=2*seuilGenotype){
						
						// want nucFreq[site][acc][] = n with highest param
						BinomialDistribution bLk= new BinomialDistribution(nucfreq[site][acc][nbReadId],cdsRatios[acc]);
						lk+= Math.log(bLk.probability(nucfreq[site][acc][aPossibleCDS[site]] ));
						
						// The two terms are scored separately: with 10 reads, ratio 0.6 and counts
						// 6 and 4, both equal C(10,6)·0.6^6·0.4^4 ≈ 0.251.
						BinomialDistribution bComp= new BinomialDistribution(nucfreq[site][acc][nbReadId],1-cdsRatios[acc]);
						lk+= Math.log(bComp.probability(nucfreq[site][acc][complement[site]] ));
						
						// 0 ==> en parsimonie on peut s'arreter;
						if (lk==Double.NEGATIVE_INFINITY){
							return lk;
						}
					}
				}
			}
		}
		
		return lk;
	}
	
	/**
	 * Pooled consensus: at each site, sums each class 0-4 over all accessions and takes the
	 * largest, with ties going to the lower index, or N_code when the largest sum is zero.
	 * Example: A=4 and G=4 picks A.
	 */
	private int [] getMostFreqNuc(int [][][] nucFreq){
		int [] mostFreq= new int [nucFreq.length];
		
		// Reused for every site and reset at the top of the loop.
		int [] tmpNucCounts= new int[nbReadId];
		// loop on all pos
		for(int site=0; site < nucFreq.length; site++){
			for(int i=0; i <tmpNucCounts.length; i++){
				tmpNucCounts[i]=0;
			}
			
			for(int acc=0; acc < nucFreq[0].length; acc++){
				for(int i=0; i < tmpNucCounts.length; i++){
					tmpNucCounts[i]+= nucFreq[site][acc][i];
				}
			}
			
			mostFreq[site]=0;
			for(int s=1; s < nbReadId; s++){
				if (tmpNucCounts[s]>tmpNucCounts[mostFreq[site]]){
					mostFreq[site]=s;
				}
			}
			
			if (tmpNucCounts[mostFreq[site]]==0){
				mostFreq[site]=N_code;
			}
		}
		
		return mostFreq;
	}
	
	/**
	 * Scores each distinct per-accession majority pattern and its complement, then the pooled
	 * majority and its complement. The pooled pair wins whenever its better score is not below the
	 * best so far, which includes ties and the case where every score is negative infinity. Within
	 * the pooled pair, the complement is chosen only if it scores strictly higher.
	 */
	private int []findML_byAcc(int [][][] nucfreq){
		
		// Patterns are kept as strings so identical majority patterns from several accessions are
		// scored once; their complements match too, because findComplement uses only pooled
		// counts.
		HashSet<String> tested= new HashSet<String>();
		
		double bestLk=Double.NEGATIVE_INFINITY;
		double lk=Double.NEGATIVE_INFINITY;
		int [] bestCDS= null;
		
		// most frequent genotype
		for(int acc=0; acc < nucfreq[0].length; acc++){
			int [] possibleCDS= getMostFq(nucfreq, acc);
			String toTest= nucNumberToString(possibleCDS);
			
			if (!tested.contains(toTest)){
				tested.add(toTest);
			}
			else{
				continue;
			}
			lk= computeLk_lk_comp(nucfreq, possibleCDS);
			
			// Strict comparison keeps the earliest candidate on ties.
			if (lk>bestLk){
				bestLk=lk;
				bestCDS=possibleCDS;
			}
			
			int [] complement= findComplement(nucfreq, possibleCDS);
			lk= computeLk_lk_comp(nucfreq, complement);
			if (lk>bestLk){
				bestLk=lk;
				bestCDS=complement;
			}
		}
		
		// most frequent nuc
		int [] mostFreqNuc= getMostFreqNuc(nucfreq);
		
		int [] complement= findComplement(nucfreq, mostFreqNuc);
		double lkFq= computeLk_lk_comp(nucfreq, mostFreqNuc);
		double lkComp= computeLk_lk_comp(nucfreq, complement);
		
		if (Math.max(lkComp, lkFq)<bestLk){
			return bestCDS;
		}
		else{
			System.out.println("mostFq");
			if (lkFq<lkComp){
				return complement;
			}
			else{
				return mostFreqNuc;
			}
		}
		
	}
	
	// only for possible only 2 choices
	private int [] findComplement(int [][][] nucFreq, int[] mostLk){
		// At each site, returns the class 0-4 with the most pooled reads other than the
		// candidate's class, with ties going to the lower index, or N_code if that class has no
		// reads. Example: pooled A=10 and G=6 with candidate A gives G, and candidate G gives A.
		// With candidate N_code nothing is excluded, so the result is the pooled majority.
		int [] complement= new int [nucFreq.length];
		
		int [] tmpNucCounts= new int[nbReadId];
		
		// loop on all pos
		for(int site=0; site < nucFreq.length; site++){
			for(int i=0; i <tmpNucCounts.length; i++){
				tmpNucCounts[i]=0;
			}
			
			for(int acc=0; acc < nucFreq[0].length; acc++){
				for(int i=0; i < tmpNucCounts.length; i++){
					tmpNucCounts[i]+= nucFreq[site][acc][i];
				}
			}
			
			// Seed with a class other than the candidate, because the scan below starts at index 1
			// and only replaces on a strictly larger count.
			if (mostLk[site]==0){
				complement[site]=1; // the second most frequent
			}
			else{
				complement[site]=0;
			}
			for(int s=1; s < nbReadId; s++){
				if (s!=mostLk[site]){
					if (tmpNucCounts[s]>tmpNucCounts[complement[site]]){
						complement[site]=s;
					}
				}
			}
			
			if (tmpNucCounts[complement[site]]==0){
				complement[site]=N_code;
			}
		}
		
		return complement;
	}
	
	
	/**
	 * Copies the consensus and overwrites position questionableIds[i] with modifiedNuc[i]; both
	 * arrays must have the same length, and every id must lie within the sequence.
	 */
	private String assembleSeq(int [] initialSeq, int [] questionableIds, int [] modifiedNuc){
		int [] newSeq= new int[initialSeq.length];
		for(int i=0; i < newSeq.length; i++){
			newSeq[i]=initialSeq[i];
		}
		for(int i=0; i < questionableIds.length; i++){
			newSeq[questionableIds[i]]= modifiedNuc[i];
		}
		
		return nucNumberToString(newSeq);
	}
	
	// just export the fasta
	public void export2fasta(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw) throws IOException{
		// parse the alr lines
		StringBuffer originalSeq= new StringBuffer("");
		// One count array per site, in file order.
		int [][][] nucfreq= new int [alrContigSites.size()][][];
		
		int s=0;
		for(String alrSite: alrContigSites){
			nucfreq[s++]= readPosition(alrSite, nbAcc, originalSeq);
		}
		
		int [] mostFreqNuc= getMostFreqNuc(nucfreq);
		
		// Writes one FASTA record: the contig name as header, then the pooled consensus.
		bw.write(">"+contigName+"\n"+nucNumberToString(mostFreqNuc)+"\n");
	}
	
	
	// alr still splitted in contig
	// format = contigName site acc1 acc2
	// site	nucount1(ACGT)	nucount2
	public void analyseContigMajoritaire(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw) throws IOException {
		
		// parse the alr lines
		StringBuffer originalSeq= new StringBuffer("");
		// Follows the same steps as analyseContig, except that questionable sites take the pooled
		// majority, which equals the consensus there, so likelySeq equals the consensus sequence.
		int [][][] nucfreq= new int [alrContigSites.size()][][];
		
		int s=0;
		for(String alrSite: alrContigSites){
			nucfreq[s++]= readPosition(alrSite, nbAcc, originalSeq);
		}
		
		// extract positions impacted by cross pollination
		int [] questionnableSite=  questionablePosition(nucfreq);
		
		int [][][] questNucFreq= new int [questionnableSite.length][][];
		
		int [] consensusSeq=getMostFreqNuc(nucfreq);
		
		// display the info
		int [] consensusPattern= new int [questionnableSite.length];
		StringBuffer questPos= new StringBuffer("");
		for(int i=0; i < questionnableSite.length; i++){
			if (i>0){
				questPos.append(";");
			}
			// Positions are reported 1-based.
			questPos.append(questionnableSite[i]+1);
			consensusPattern[i]= consensusSeq[questionnableSite[i]];
		}
		
		// Without questionable sites, only NA lines are printed and nothing is written to the
		// FASTA output.
		if ((nbAcc==0) || (questionnableSite.length==0)){
			System.out.println(contigName+"|likelySeq\tNA\tNA\t0\tNA\tNA");
			System.out.println(contigName+"|complementarySeq\tNA\tNA\t0\tNA\tNA");
		}
		else{
			
			// extract nucfreq of concerned pos
			for(int i=0; i < questionnableSite.length; i++){
				questNucFreq[i]=nucfreq[questionnableSite[i]];
			}
			
			int [] mostLk= getMostFreqNuc(questNucFreq);
			int [] complement=  findComplement(questNucFreq, mostLk);
			
			// assemble both sequences
			String lkSeq= assembleSeq(consensusSeq, questionnableSite, mostLk);
			String complementSeq= assembleSeq(consensusSeq, questionnableSite, complement);
			
			System.out.println(contigName+"|likelySeq\t"+nucNumberToString(mostLk)+"\t"+computeLk_lk_comp(questNucFreq, mostLk)+"\t"+questionnableSite.length+"\t"+questPos.toString()+"\t"+nucNumberToString(consensusPattern));
			System.out.println(contigName+"|complementarySeq\t"+nucNumberToString(complement)+"\t"+computeLk_lk_comp(questNucFreq, complement)+"\t"+questionnableSite.length+"\t"+questPos.toString()+"\t"+nucNumberToString(consensusPattern));
			
			bw.append(">"+contigName+"|likelySeq"+"\n"+lkSeq+"\n"
					+">"+contigName+"|complementarySeq"+"\n"+complementSeq+"\n");
		}
		
	}
	
	
	// just export the fasta
	public void alr2fasta(String alrFile, String outFile) throws Exception{
		// A '>' line starts a new contig and first flushes the previous contig's site lines. The
		// line right after the header is consumed only to count accessions, as its column count
		// minus two; every other line is stored as a site line.
		BufferedReader in= new BufferedReader(new FileReader(alrFile));
		
		String str=null;
		String contigName=null;
		int nbAcc=0;
		
		ArrayList<String> sites= new ArrayList<String>();
		
		BufferedWriter bw= new BufferedWriter(new FileWriter(outFile));
		
		while( (str=in.readLine())!=null){
			if (str.startsWith(">")){
				
				if (sites.size()>0){
					export2fasta(contigName, sites, nbAcc, bw);
					sites.clear();
				}
				
				contigName= str.substring(1);
				str= in.readLine();
				
				String[] tmp= str.split("\t");
				nbAcc= tmp.length-2; // the first two columns are not accessions
			}
			else{
				sites.add(str);
			}
		}
		
		// The last contig has no following header, so it is flushed after the loop.
		if (sites.size()>0){
			export2fasta(contigName, sites, nbAcc, bw);
			sites.clear();
		}
		
		in.close();
		bw.close();

	}
	
	/**
	 * Reads contigs with the same header and site-line grouping as alr2fasta, but passes each
	 * group to analyseContig with the minimum questionable share.
	 */
	public void parseAlrFile(String alrFile, String outFile, double minPropQuestionnables) throws Exception{
		BufferedReader in= new BufferedReader(new FileReader(alrFile));
		
		String str=null;
		String contigName=null;
		int nbAcc=0;
		
		ArrayList<String> sites= new ArrayList<String>();
		
		BufferedWriter bw= new BufferedWriter(new FileWriter(outFile));
		
		while( (str=in.readLine())!=null){
			if (str.startsWith(">")){
				
				if (sites.size()>0){
					analyseContig(contigName, sites, nbAcc, bw, minPropQuestionnables);
					sites.clear();
				}
				
				contigName= str.substring(1);
				str= in.readLine();
				
				String[] tmp= str.split("\t");
				nbAcc= tmp.length-2; // the first two columns are not accessions
			}
			else{
				sites.add(str);
			}
		}
		
		if (sites.size()>0){
			analyseContig(contigName, sites, nbAcc, bw, minPropQuestionnables);
			sites.clear();
		}
		
		in.close();
		bw.close();
	}
	
	/**
	 * Parses one contig, finds questionable sites and compares their share of all sites with
	 * minPropQuestionnables. Example: 3 questionable sites out of 100 with a minimum of 0.05 gives
	 * 0.03, so the pooled consensus is written under '|original'. Otherwise the best pattern from
	 * findML_byAcc and its complement replace the consensus at those sites and are written as
	 * '|likelySeq' and '|complementarySeq'.
	 */
	public void analyseContig(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw, double minPropQuestionnables) throws IOException {
		
		// parse the alr lines
		StringBuffer originalSeq= new StringBuffer("");
		int [][][] nucfreq= new int [alrContigSites.size()][][];
		
		int s=0;
		for(String alrSite: alrContigSites){
			nucfreq[s++]= readPosition(alrSite, nbAcc, originalSeq);
		}
		
		// extract positions impacted by cross pollination
		int [] questionnableSite=  questionablePosition(nucfreq);
		
		int [][][] questNucFreq= new int [questionnableSite.length][][];
		
		int [] consensusSeq=getMostFreqNuc(nucfreq);
		
		// display the info
		int [] consensusPattern= new int [questionnableSite.length];
		StringBuffer questPos= new StringBuffer("");
		for(int i=0; i < questionnableSite.length; i++){
			if (i>0){
				questPos.append(";");
			}
			questPos.append(questionnableSite[i]+1);
			consensusPattern[i]= consensusSeq[questionnableSite[i]];
		}
		
		double propOfQuestionnable= (double)questionnableSite.length/(double)alrContigSites.size();
		
		if ((nbAcc==0) || (propOfQuestionnable < minPropQuestionnables) ){
			System.out.println(contigName+"|likelySeq\tNA\tNA\t0\tNA\tNA");
			System.out.println(contigName+"|complementarySeq\tNA\tNA\t0\tNA\tNA");
			bw.append(">"+contigName+"|original"+"\n"+nucNumberToString(consensusSeq)+"\n");
		}
		else{
			
			// extract nucfreq of concerned pos
			for(int i=0; i < questionnableSite.length; i++){
				questNucFreq[i]=nucfreq[questionnableSite[i]];
			}
			
			int [] mostLk= findML_byAcc(questNucFreq);
			int [] complement=  findComplement(questNucFreq, mostLk);
			
			// assemble both sequences
			String lkSeq= assembleSeq(consensusSeq, questionnableSite, mostLk);
			String complementSeq= assembleSeq(consensusSeq, questionnableSite, complement);
			
			// Summary columns: label, pattern at questionable sites, its log-likelihood, number of
			// sites, 1-based positions joined by ';', and the consensus at those positions.
			System.out.println(contigName+"|likelySeq\t"+nucNumberToString(mostLk)+"\t"+computeLk_lk_comp(questNucFreq, mostLk)+"\t"+questionnableSite.length+"\t"+questPos.toString()+"\t"+nucNumberToString(consensusPattern));
			System.out.println(contigName+"|complementarySeq\t"+nucNumberToString(complement)+"\t"+computeLk_lk_comp(questNucFreq, complement)+"\t"+questionnableSite.length+"\t"+questPos.toString()+"\t"+nucNumberToString(consensusPattern));
			
			bw.append(">"+contigName+"|likelySeq"+"\n"+lkSeq+"\n"
					+">"+contigName+"|complementarySeq"+"\n"+complementSeq+"\n");
		}
		
	}
	
	
	/**
	 * Options come from HomeoSplitParam; epsProba is fixed at 0.01, so each per-accession ratio
	 * stays within [0.01, 0.99].
	 */
	public static void main(String [] args) throws Exception{
		HomeoSplitParam param= new HomeoSplitParam(args);
		
		System.out.println("options:");
		System.out.println("alr\t"+param.getAlrFile());
		System.out.println("fasta\t"+param.getFastaFile());
		System.out.println("minHz\t"+param.getMinHz());
		System.out.println("minProp\t"+param.getMinProp());
		System.out.println("minCov\t"+param.getMinCov());
		System.out.println("minNuc\t"+param.getMinNuc());
		System.out.println("withDel\t"+param.getWithDel());
		
		HomeoSplit homeo= new HomeoSplit(param.getMinHz(), param.getMinCov(), param.getMinNuc(), 0.01, param.getWithDel());
		homeo.parseAlrFile(param.getAlrFile(), param.getFastaFile(), param.getMinProp()); // keep the original as long as uncertain
	}
}
