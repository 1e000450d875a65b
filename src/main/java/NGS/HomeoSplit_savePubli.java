/*
 * Splits each contig's mixed read signal into two sequences. It reads a tab-separated alignment
 * file where each contig begins with a ">" header and an accession line. Each site line becomes
 * counts of A, C, G and T per accession, stored as int[site][accession][5] with the total at index
 * 4. Sites where enough accessions look heterozygous at good coverage are flagged as questionable,
 * and a nucleotide pattern is chosen there by maximising a binomial log-likelihood that scores it
 * together with its "complement" (the next most-read nucleotide per site). The constructor's
 * thresholds, the code-to-letter table and the random generator are shared by all methods;
 * parseAlrFile drives readPosition, questionablePosition, getMostFreqNuc, findML_byAcc,
 * findComplement and assembleSeq in that order.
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

public class HomeoSplit_savePubli {
	
  /**
   * Matches one accession's counts as four slash-separated integers in square brackets;
   * readPosition reads groups 1 to 4 as the A, C, G, T counts.
   */
  Pattern sitePattern = Pattern.compile("\\[(\\d+)/(\\d+)/(\\d+)/(\\d+)\\]") ;
  String OriginalSeq ;
  double minPcHtz  ; // minimum ratio of heterozygous genotypes to call a site questionnable
  double minAvgCov ; // minimum average read depth.
  int seuilGenotype ; // < this value with 'a' and 'b' nucleotides --> the genotype is called homozygous 'a'
  /**
   * Code-to-letter table filled in the constructor; code 4 ('N') marks a site with no A-T reads,
   * as set by getMostFq, getMostFreqNuc and findComplement.
   */
  char[]  int2nuc ;
  /**
   * Replaces a ratio of exactly 0 or 1 in the NoZero ratio methods, so that a count disagreeing
   * with the ratio does not get probability zero and a log of minus infinity.
   */
  double epsProba ;
  /**
   * Unseeded; used only by findMLRandom and findMLAlmostRandom, so their picks differ from run to
   * run.
   */
  Random generator ;
  
  
  public HomeoSplit_savePubli(double minPcHtz, double minAvgCov, int seuilGenotype, double epsProba) {
	  this.minPcHtz = minPcHtz ;
	  this.minAvgCov = minAvgCov ;
	  this.seuilGenotype = seuilGenotype ;
	  this.epsProba = epsProba ;
	  int2nuc = new char[5] ;
	  int2nuc[0] = 'A' ; int2nuc[1] = 'C' ; int2nuc[2] = 'G' ; int2nuc[3] = 'T' ; int2nuc[4] = 'N' ;
	  generator = new Random() ;
  }
  
   /**
    * Only upper-case A, C, G and T map to 0 to 3; any other character, including 'N' or lower
    * case, gives -1.
    */
   public int nucToInt(char nuc) {
	   int res=-1 ;
	   switch(nuc) {
	   case 'A' : res = 0 ; break ;
	   case 'C' : res = 1 ; break ;
	   case 'G' : res = 2 ; break;
	   case 'T' : res = 3 ; break ;
	   default  : break ;
	   }
	   return res ;
  }
   
  /**
   * Fills one [nbAcc][5] array per site line and appends the line's first tab field to
   * originalSeq. Accessions without data stay all zero, and more bracket groups or "M" fields than
   * nbAcc throw ArrayIndexOutOfBoundsException. Example: a bracket group "[3/0/5/0]" for the first
   * accession gives {3,0,5,0,8}.
   */
  int[][] readPosition(String line, int nbAcc, StringBuffer originalSeq) {
	  int[][] nucCounts = new int[nbAcc][5] ;
	  String[] tmp = line.split("\t") ;
	  originalSeq.append(tmp[0]) ;
	  if (!tmp[1].equals("M")) {
	      // The regex scans the whole line, so bracket groups are taken in left-to-right order as
	      // accessions 0, 1, 2 and so on.
	      Matcher matcher = sitePattern.matcher(line);
		  int indiv = 0 ;
		  while (matcher.find()) {
			  nucCounts[indiv][0] = Integer.parseInt(matcher.group(1)) ;
			  nucCounts[indiv][1] = Integer.parseInt(matcher.group(2)) ;
			  nucCounts[indiv][2] = Integer.parseInt(matcher.group(3)) ;
			  nucCounts[indiv][3] = Integer.parseInt(matcher.group(4)) ;
			  // Index 4 holds the coverage used by every ratio, threshold and binomial below.
			  nucCounts[indiv][4] = nucCounts[indiv][0]+nucCounts[indiv][1]+nucCounts[indiv][2]+nucCounts[indiv][3] ;
			  indiv++ ;
		  }
		  return nucCounts ;
	  } 
	  // In an "M" line, each field from the third on is one accession's count, all credited to the
	  // first field's nucleotide; if that nucleotide is not A, C, G or T, the site stays all zero.
	  // Example: "G\tM\t7\t0" gives {0,0,7,0,7} and an all-zero second accession.
	  int nucM = nucToInt(tmp[0].charAt(0)) ;
	  if (nucM>=0) {
		  for (int i=2 ; i<tmp.length ; i++) {
			  // The chained assignment stores the same count as the nucleotide count and as the
			  // total.
			  nucCounts[i-2][nucM] = nucCounts[i-2][4] = Integer.parseInt(tmp[i]) ;
		  }
		  return nucCounts ;
	  }
	  return nucCounts ;
  }
  
  void printArray(int[][] data) {
	  for (int i=0 ; i<data.length ; i++) {
		  // Every row is printed with the width of row 0.
		  for (int j=0 ; j<data[0].length ; j++) {
			  System.out.print(data[i][j]+"\t") ;
		  }
		  System.out.println() ;
	  }
  }
  
  /**
   * Returns the indices of flagged sites in ascending order. A site is flagged when the share of
   * accessions having at least two nucleotides each at or above seuilGenotype is strictly above
   * minPcHtz and the mean reads per accession is strictly above minAvgCov. With main's settings
   * and 8 accessions, one accession at {6,0,4,0} gives 1/8 = 0.125, which is not above 0.125, so
   * at least two are needed.
   */
  int[] questionablePosition(int[][][] freq) {
	  ArrayList<Integer> questionnableSite = new ArrayList<Integer>() ;
	  for (int s=0 ; s<freq.length ; s++) {
		  // compute heterozygous ratio of the site
		  int nbHtz=0 ;
		  double nbReads=0 ;
		  for (int id=0 ; id<freq[s].length ; id++) {
			  nbReads += freq[s][id][4] ;
			  int nbNuc=0 ;
			  // check if some nucleotides are above the treshold
			  for (int nuc=0 ; nuc<4 ; nuc++) {
				  if (freq[s][id][nuc]>= seuilGenotype) {
					  nbNuc++ ;					  
				  }
			  }
			  if (nbNuc>=2) {// heterozygous
				  nbHtz++ ;
			  }
		  }
		  // With zero accessions both divisions give NaN, the comparisons fail and no site is
		  // flagged.
		  double pcHtz = ((double) nbHtz) / freq[s].length ;
		  double cov = nbReads / freq[s].length ;
		  if ((pcHtz>minPcHtz) && (cov>minAvgCov)) {
			  // questionnable
			  questionnableSite.add(s) ;
		  }
	  }
	  int[] res = new int[questionnableSite.size()] ;
	  int i=0 ;
	  for (Integer pos : questionnableSite) {
		  res[i++]=pos ;
	  }
	  return res ;
  }
  
  /**
   * Per-site argmax over A to T for one accession. The comparison is strict, so ties keep the
   * lower code, and code 4 is returned where the accession has no A-T reads.
   */
  private int[] getMostFq(int[][][] nucfreq, int acc) {
	  int[] mostFq = new int[nucfreq.length] ;
	  for (int site=0 ; site<nucfreq.length ; site++) {
		  // find most frequent nucleotide
		  mostFq[site] = 0 ;
		  for (int nuc=1 ; nuc<4 ; nuc++) {
			  if (nucfreq[site][acc][nuc]>nucfreq[site][acc][mostFq[site]]) {
				  mostFq[site] = nuc ;
			  }
		  }
		  if (nucfreq[site][acc][mostFq[site]]==0) {
			  mostFq[site] = 4 ;
		  }
	  }
	  return mostFq ;
  }
  
  /**
   * Every code must be 0 to 4 to index int2nuc.
   */
  private String  nucNumberToString(int[] intSeq) {
	  StringBuffer bf = new StringBuffer("") ;
	  for (int i=0 ; i<intSeq.length ; i++) {
		  bf.append(int2nuc[intSeq[i]]) ;
	  }
	  return bf.toString() ;
  }
  
  /**
   * Pools one accession's reads over all sites: the reads matching the candidate at each site
   * divided by all its reads, or -1 when it has none. Example: {6,0,4,0} and {0,0,10,0} with
   * candidate A,G gives (6+10)/20 = 0.8. A candidate code 4 indexes the total, so every read at
   * that site counts as matching.
   */
  double[] cdsRatioPerAcc(int[][][] nucfreq, int[] aPossibleCDS) {
	  double[] cdsRatioPerAcc = new double[nucfreq[0].length] ;
	  for (int acc=0 ; acc<nucfreq[0].length ; acc++) {
		  int cdsNuc = 0 ;
	      int totNuc = 0 ;
		  for (int site=0 ; site<nucfreq.length ; site++) {
			  cdsNuc += nucfreq[site][acc][aPossibleCDS[site]] ;
			  totNuc += nucfreq[site][acc][4] ;
		  }
		  if (totNuc>0) {
			  cdsRatioPerAcc[acc] = ((double) cdsNuc) / totNuc ;
		  }
		  else {
			  cdsRatioPerAcc[acc] = -1 ;
		  }
	  }
	  return cdsRatioPerAcc ;
  }
  
  /**
   * Same pooled ratio, but exact 0 and 1 are moved to epsProba and 1-epsProba.
   */
  double[] cdsRatioPerAccNoZero(int[][][] nucfreq, int[] aPossibleCDS) {
	  double[] cdsRatioPerAcc = new double[nucfreq[0].length] ;
	  for (int acc=0 ; acc<nucfreq[0].length ; acc++) {
		  int cdsNuc = 0 ;
	      int totNuc = 0 ;
		  for (int site=0 ; site<nucfreq.length ; site++) {
			  cdsNuc += nucfreq[site][acc][aPossibleCDS[site]] ;
			  totNuc += nucfreq[site][acc][4] ;
		  }
		  if (totNuc>0) {
			  cdsRatioPerAcc[acc] = ((double) cdsNuc) / totNuc ;
			  if (cdsRatioPerAcc[acc]==0) {
				  cdsRatioPerAcc[acc] = epsProba ;
			  }
			  if (cdsRatioPerAcc[acc]==1) {
				  cdsRatioPerAcc[acc] = 1-epsProba ;
			  }
		  }
		  else {
			  cdsRatioPerAcc[acc] = -1 ;
		  }
	  }
	  return cdsRatioPerAcc ;
  }
  
  /**
   * Averages per-site ratios instead of pooling reads, using only sites with coverage of at least
   * 2*seuilGenotype; an accession with no such site gets -1. Example with seuilGenotype 4: sites
   * at 6/8 and 10/10 average to 0.875, while a 3-read site is ignored.
   */
  double[] cdsRatioPerAccNoZeroAvgRatio(int[][][] nucfreq, int[] aPossibleCDS) {
	  double[] cdsRatioPerAcc = new double[nucfreq[0].length] ;
	  for (int acc=0 ; acc<nucfreq[0].length ; acc++) {
		  int cdsNuc = 0 ;
	      int totNuc = 0 ;
	      int nbRatio=0;
	      double sumRatio=0 ;
	      cdsRatioPerAcc[acc] = -1 ; // by default: no ratio
		  for (int site=0 ; site<nucfreq.length ; site++) {
			  cdsNuc += nucfreq[site][acc][aPossibleCDS[site]] ;
			  totNuc += nucfreq[site][acc][4] ;
			  if (nucfreq[site][acc][4]>=2*seuilGenotype) {
				  // coverage large enough to extimate a ratio
				  nbRatio++ ;
				  sumRatio+=((double) nucfreq[site][acc][aPossibleCDS[site]])/nucfreq[site][acc][4] ;
			  }
		  }
		  if (nbRatio>0) {
			  cdsRatioPerAcc[acc] = sumRatio/nbRatio ;
			  if (cdsRatioPerAcc[acc]==0) {
				  cdsRatioPerAcc[acc] = epsProba ;
			  }
			  if (cdsRatioPerAcc[acc]==1) {
				  cdsRatioPerAcc[acc] = 1-epsProba ;
			  }
		  }
		  else {
			  cdsRatioPerAcc[acc] = -1 ;
		  }
	  }
	  return cdsRatioPerAcc ;
  }
  
  /**
   * Sums the log binomial probability of each candidate count given the site coverage and the
   * accession's pooled ratio, over accession-sites that have reads and a ratio.
   */
  double computeLk(int[][][] nucfreq, int[] aPossibleCDS) {
	  double lk =0 ;
	  double[] cdsRatios = cdsRatioPerAcc(nucfreq, aPossibleCDS) ;
	  for (int site=0 ; site<nucfreq.length ; site++) {
		  // Returns before scoring, so a candidate containing code 4 loses to any finite score.
		  if (aPossibleCDS[site]==4) {// if site is only N
			  return Double.NEGATIVE_INFINITY ;
		  }
		  for (int acc=0 ; acc<nucfreq[site].length ; acc++) {
			  if ((cdsRatios[acc]>=0) && (nucfreq[site][acc][4]>0)) {// we want that at least a read is mapped to this accession
				  BinomialDistribution b = new BinomialDistribution(nucfreq[site][acc][4], cdsRatios[acc]) ;
				  lk += Math.log(b.probability(nucfreq[site][acc][aPossibleCDS[site]])) ;								  
			  }
		  }
	  }
	 return lk ; 
  }
  
  /**
   * Scores a candidate and its complement jointly. For each accession-site with coverage of at
   * least 2*seuilGenotype and a ratio r not equal to -1, it adds log P(candidate count | n, r) and
   * log P(complement count | n, 1-r). avgRatio selects how r is computed. If no accession-site
   * qualifies, the result is 0.
   */
  double computeLk_lk_comp(int[][][] nucfreq, int[] aPossibleCDS, boolean avgRatio) {
	  double lk =0 ;
	  // The complement is derived from the candidate and the whole-site counts, so each candidate
	  // has exactly one complement.
	  int[] complement = findComplement(nucfreq, aPossibleCDS) ; 
	  double[] cdsRatios = null ;
	  if (avgRatio) {
		  cdsRatios = cdsRatioPerAccNoZeroAvgRatio(nucfreq, aPossibleCDS) ;
	  }
	  else {
		  cdsRatios = cdsRatioPerAccNoZero(nucfreq, aPossibleCDS) ;
	  }
	  for (int site=0 ; site<nucfreq.length ; site++) {
		  if (aPossibleCDS[site]==4) {// if site is only N
			  return Double.NEGATIVE_INFINITY ;
		  }
		  for (int acc=0 ; acc<nucfreq[site].length ; acc++) {
			  if ((cdsRatios[acc]>=0) && (nucfreq[site][acc][4]>=2*seuilGenotype)) {
				  // likelihood of most frequent CDS (reference sequence)
				  BinomialDistribution bLk = new BinomialDistribution(nucfreq[site][acc][4], cdsRatios[acc]) ;
				  lk += Math.log(bLk.probability(nucfreq[site][acc][aPossibleCDS[site]])) ;								  
				  // complement sequence
				  BinomialDistribution bComp = new BinomialDistribution(nucfreq[site][acc][4], 1-cdsRatios[acc]) ;
				  lk += Math.log(bComp.probability(nucfreq[site][acc][complement[site]])) ;		
			  }
		  }
	  }
	 return lk ; 
  }
  
  /**
   * Consensus across accessions: per site, sums A to T over all accessions and keeps the largest,
   * with ties going to the lower code and code 4 when the site has no reads.
   */
  private int[] getMostFreqNuc(int[][][] nucFreq) {
	  int[] mostFreq = new int[nucFreq.length] ;
	  int[] tmpNucCounts = new int[5] ;
	  for (int site=0 ; site<nucFreq.length ; site++) {
		  // nucleotide count
		  tmpNucCounts[3]= 0 ; tmpNucCounts[2]= 0 ; tmpNucCounts[1]= 0 ; tmpNucCounts[0]= 0 ;
		  mostFreq[site] = 0 ;
		  for (int acc=0 ; acc<nucFreq[0].length ; acc++) {
			  tmpNucCounts[0] += nucFreq[site][acc][0] ;
			  tmpNucCounts[1] += nucFreq[site][acc][1] ;
			  tmpNucCounts[2] += nucFreq[site][acc][2] ;
			  tmpNucCounts[3] += nucFreq[site][acc][3] ;
		  }
		  // find most frequent nucleotide
		  for (int s=1 ; s<4 ; s++) {
			  if (tmpNucCounts[s]>tmpNucCounts[mostFreq[site]]) {
				  mostFreq[site] = s ;
			  }
		  }
		  if (tmpNucCounts[mostFreq[site]]==0) {
			  mostFreq[site] = 4 ;
		  }
	  }
	  return mostFreq ;
  }
  
  /**
   * Advances indices like an odometer, with position 0 changing fastest and each index wrapping at
   * its row length. It returns false once every position has wrapped. Example with lengths {2,3}:
   * (0,0), (1,0), (0,1), and so on up to (1,2), then false.
   */
  private boolean increment(int[] indices, int[][] possible_values) {
		boolean incremented = false;
		int i = 0;
		while (!incremented && (i < possible_values.length)) {
			if (indices[i] + 1 < possible_values[i].length) {
				indices[i]++;
				incremented = true;
			} else {
				indices[i] = 0;
				i++;
			}
		}
		return (incremented);
	}
  
  /**
   * Exhaustive search over every combination of per-site candidates, where a candidate is a
   * nucleotide reaching seuilGenotype in at least one accession. The cost is the product of the
   * candidate-set sizes, up to 4 per site. With a non-negative minPcHtz, each questionable site
   * has at least two candidates, because a heterozygous accession is required.
   */
  private int[] findML(int[][][] nucfreq, boolean avgRatio) {
	  HashSet<String> tested = new HashSet<String> () ;
	  double bestLk = Double.NEGATIVE_INFINITY ;
	  double lk = Double.NEGATIVE_INFINITY ;
	  // find nucleotides to test by site
	  int[][] toTest = new int[nucfreq.length][5] ;
	  for (int site=0 ; site<nucfreq.length ; site++) {
		  for (int acc=0 ; acc<nucfreq[site].length ; acc++) {
			  for (int nuc=0 ; nuc<4 ; nuc++) {
				  if (nucfreq[site][acc][nuc]>=seuilGenotype) {
					  if (toTest[site][nuc]==0) {
						  // Counts distinct candidates once each; this count becomes the row
						  // length below.
						  toTest[site][4]++ ;
					  }
					  toTest[site][nuc] = 1 ;
				  }
			  }
		  }
	  }
	  int[][] toReallyTest = new int[nucfreq.length][] ;
	  for (int i=0 ; i<toTest.length ; i++) {
		  toReallyTest[i]= new int[toTest[i][4]] ;
		  int jReal=0 ;
		  for (int j=0 ; j<4; j++) {
			  if (toTest[i][j]>0) {
				  // Candidates are listed in A, C, G, T order.
				  toReallyTest[i][jReal++] = j ;
			  }
		  }

	  }
	  int[] indice = new int[toReallyTest.length] ;
	  int[] possibleCDS = new int[toReallyTest.length] ;
	  int[] bestCDS = new int[toReallyTest.length] ;
	  do {
		  for (int i=0 ; i<indice.length ; i++) {
			  possibleCDS[i] = toReallyTest[i][indice[i]] ;
		  }
		  lk = computeLk_lk_comp(nucfreq, possibleCDS, avgRatio) ;
		  // The strict comparison keeps the first of tied combinations; if every score is minus
		  // infinity, the all-A array from initialisation is returned.
		  if (lk>bestLk) {
			  bestLk = lk ;
			  for (int i=0 ; i<indice.length ; i++) {
				  bestCDS[i] = possibleCDS[i] ;
			  }
		  }
	  } while(increment(indice, toReallyTest)) ;
	  return bestCDS ;
  }
  
  /**
   * Uniform random nucleotide per site, ignoring all counts.
   */
  private int[] findMLRandom(int[][][] nucfreq) {
	  int[] possibleCDS = new int[nucfreq.length] ;
	  for (int i=0 ; i<nucfreq.length ; i++) {
		  possibleCDS[i] = generator.nextInt(4) ;
	  }
	 return possibleCDS ;
  }
  
  
  /**
   * Picks uniformly among each site's candidates, built as in findML, without scoring.
   */
  private int[] findMLAlmostRandom(int[][][] nucfreq) {
	  HashSet<String> tested = new HashSet<String> () ;
	  double bestLk = Double.NEGATIVE_INFINITY ;
	  double lk = Double.NEGATIVE_INFINITY ;
	  // find nucleotides to test by site
	  int[][] toTest = new int[nucfreq.length][5] ;
	  for (int site=0 ; site<nucfreq.length ; site++) {
		  for (int acc=0 ; acc<nucfreq[site].length ; acc++) {
			  for (int nuc=0 ; nuc<4 ; nuc++) {
				  if (nucfreq[site][acc][nuc]>=seuilGenotype) {
					  if (toTest[site][nuc]==0) {
						  toTest[site][4]++ ;
					  }
					  toTest[site][nuc] = 1 ;
				  }
			  }
		  }
	  }
	  int[][] toReallyTest = new int[nucfreq.length][] ;
	  for (int i=0 ; i<toTest.length ; i++) {
		  toReallyTest[i]= new int[toTest[i][4]] ;
		  int jReal=0 ;
		  for (int j=0 ; j<4; j++) {
			  if (toTest[i][j]>0) {
				  toReallyTest[i][jReal++] = j ;
			  }
		  }

	  }
	  int[] indice = new int[toReallyTest.length] ;
	  int[] possibleCDS = new int[toReallyTest.length] ;
	  for (int i=0 ; i<indice.length ; i++) {
		  possibleCDS[i] = toReallyTest[i][generator.nextInt(toReallyTest[i].length)] ;
	  }
	  return possibleCDS ;
	  
  }
  
  /**
   * Hill climbing from findML_byAcc's result. Each sweep tries every candidate at every site,
   * scores both the changed sequence and its complement, and keeps whichever beats the current
   * score. Sweeps repeat until one brings no gain.
   */
  private int[] findML_byClimbing(int[][][] nucfreq, boolean avgRatio) {
	  HashSet<String> tested = new HashSet<String> () ;
	  double bestLk = Double.NEGATIVE_INFINITY ;
	  double lk = Double.NEGATIVE_INFINITY ;
	  // find nucleotides to test by site
	  int[][] toTest = new int[nucfreq.length][5] ;
	  for (int site=0 ; site<nucfreq.length ; site++) {
		  for (int acc=0 ; acc<nucfreq[site].length ; acc++) {
			  for (int nuc=0 ; nuc<4 ; nuc++) {
				  if (nucfreq[site][acc][nuc]>=seuilGenotype) {
					  if (toTest[site][nuc]==0) {
						  toTest[site][4]++ ;
					  }
					  toTest[site][nuc] = 1 ;
				  }
			  }
		  }
	  }
	  int[][] toReallyTest = new int[nucfreq.length][] ;
	  for (int i=0 ; i<toTest.length ; i++) {
		  toReallyTest[i]= new int[toTest[i][4]] ;
		  int jReal=0 ;
		  for (int j=0 ; j<4; j++) {
			  if (toTest[i][j]>0) {
				  toReallyTest[i][jReal++] = j ;
			  }
		  }
	  }
	  // starts with the most likely based on accession
	  int[] currentBest = findML_byAcc(nucfreq, avgRatio) ;
	  double currentBestLk = computeLk_lk_comp(nucfreq, currentBest, avgRatio) ;
	  boolean improved = false ;
	  do {
		  improved = false ;
		  for (int i=0 ; i<toReallyTest.length ; i++) {
			  for (int j=0 ; j<toReallyTest[i].length ; j++) {
				  int saveNuc = currentBest[i] ;
				  currentBest[i] = toReallyTest[i][j] ;
				  lk = computeLk_lk_comp(nucfreq, currentBest, avgRatio) ;
				  int[] complement = findComplement(nucfreq, currentBest) ;
				  double lkComp = computeLk_lk_comp(nucfreq, complement, avgRatio) ;
				  // A move is accepted only on a strict gain, and there are finitely many code
				  // arrays, so the loop ends.
				  if (Math.max(lk, lkComp)>currentBestLk) {
					  currentBestLk = Math.max(lk, lkComp) ;
					  improved=true ;
					  if (lkComp>lk) {
						  currentBest = complement ;
						  
					  }
				  }
				  else {
					  // Restores the site so that a rejected try leaves the current sequence
					  // unchanged.
					  currentBest[i] = saveNuc ;
				  }
			  }
		  }
	  } while (improved) ;
	  return currentBest ;
  }
  
  /**
   * Scores each accession's own per-site majority and that sequence's complement, then the
   * cross-accession consensus and its complement, and returns the best. It needs at least one
   * site, because it reads nucfreq[0].
   */
  private int[] findML_byAcc(int[][][] nucfreq, boolean avgRatio) {
	  HashSet<String> tested = new HashSet<String> () ;
	  double bestLk = Double.NEGATIVE_INFINITY ;
	  double lk = Double.NEGATIVE_INFINITY ;
	  int[] bestCDS =null ;
	  for (int acc=0 ; acc<nucfreq[0].length ; acc++) {
		  // find most frequent nucleotide
		  int[] possibleCDS = getMostFq(nucfreq, acc) ; 
		  String toTest = nucNumberToString(possibleCDS) ;
		  // Accessions with the same majority letters are scored once; the complement depends only
		  // on the sequence, so it is skipped too.
		  if (!tested.contains(toTest)) {
			  tested.add(toTest) ;
			  // compute lk
			  lk = computeLk_lk_comp(nucfreq, possibleCDS, avgRatio) ;
			  if (lk>bestLk) {
				  bestLk = lk ;
				  bestCDS = possibleCDS ;
			  }
			  // check complement
			  int[] complement = findComplement(nucfreq, possibleCDS) ;
			  lk = computeLk_lk_comp(nucfreq, complement, avgRatio) ;
			  if (lk>bestLk) {
				  bestLk = lk ;
				  bestCDS = complement ;
			  }
		  }
	  }
	  // compute lk from observed nucleotide frequencies
	  int[] mostFreqNuc = getMostFreqNuc(nucfreq) ;
	  int [] complement = findComplement(nucfreq, mostFreqNuc) ;
	  double lkFq = computeLk_lk_comp(nucfreq, mostFreqNuc, avgRatio) ;
	  double lkComp = computeLk_lk_comp(nucfreq, complement, avgRatio) ;
	  // The consensus pair wins ties and also wins when every score is minus infinity, so the
	  // result is not null.
	  if (Math.max(lkComp, lkFq)<bestLk) {
		  // keep the best sequence found from the accessions
	  }
	  else if (lkFq<lkComp) {
		  bestCDS = complement ;
	  }
	  else {
		  bestCDS = mostFreqNuc ;
	  }
	  return bestCDS ;
  }
  
  /**
   * Per site, picks the most-read nucleotide across all accessions other than mostLk[site],
   * starting from C when mostLk is A and from A otherwise. Example: totals A=10, C=0, G=7, T=1
   * with mostLk A gives G. When mostLk is 4, nothing is excluded and the plain consensus results;
   * code 4 is used when the pick has zero reads.
   */
  private int[] findComplement(int[][][] nucFreq, int[] mostLk) {
	  int[] complement = new int[nucFreq.length] ;
	  int[] tmpNucCounts = new int[4] ;
	  for (int site=0 ; site<nucFreq.length ; site++) {
		  // nucleotide count
		  tmpNucCounts[3]= 0 ; tmpNucCounts[2]= 0 ; tmpNucCounts[1]= 0 ; tmpNucCounts[0]= 0 ;
		  if (mostLk[site]==0) {
			  complement[site] = 1 ;
		  }
		  else {
			  complement[site] = 0 ;			  
		  }
		  for (int acc=0 ; acc<nucFreq[0].length ; acc++) {
			  tmpNucCounts[0] += nucFreq[site][acc][0] ;
			  tmpNucCounts[1] += nucFreq[site][acc][1] ;
			  tmpNucCounts[2] += nucFreq[site][acc][2] ;
			  tmpNucCounts[3] += nucFreq[site][acc][3] ;
		  }
		  // find most frequent nucleotide
		  for (int s=1 ; s<4 ; s++) {
			  if ((s!=mostLk[site]) && (tmpNucCounts[s]>tmpNucCounts[complement[site]])) {
				  complement[site] = s ;
			  }
		  }
		  if (tmpNucCounts[complement[site]]==0) {
			  complement[site] = 4 ;
		  }
	  }
	  return complement ;
  }
  
  /**
   * Element i of modifiedNuc replaces site questionableIds[i] of a copy of the consensus; other
   * sites keep the consensus letter.
   */
  private String assembleSeq(int[] initialSeq, int[] questionableIds, int[] modifiedNuc) {
	  int[] newSeq = new int[initialSeq.length] ;
	  for (int i=0 ; i<newSeq.length ; i++) {
		  newSeq[i] = initialSeq[i] ;
	  }
	  for (int i=0 ; i<questionableIds.length ; i++) {
		  newSeq[questionableIds[i]] = modifiedNuc[i] ;
	  }
	  return nucNumberToString(newSeq) ;
  }
  
  /**
   * Writes the consensus only, as one FASTA record per contig.
   */
  public void export2fasta(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw) throws IOException {
	  StringBuffer originalSeq = new StringBuffer("") ;
	  int[][][] nucfreq = new int[alrContigSites.size()][][] ;
	  int s=0 ;
	  for (String alrSite : alrContigSites) {
		  nucfreq[s++] = readPosition(alrSite, nbAcc, originalSeq) ;
	  }
	  int[] mostFreqNuc = getMostFreqNuc(nucfreq) ;
	  bw.write(">"+contigName+"\n"+nucNumberToString(mostFreqNuc)+"\n") ;
  }
  
  public void analyseContigCompare(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw, boolean avgRatio) throws IOException {
	  StringBuffer originalSeq = new StringBuffer("") ;
	  int[][][] nucfreq = new int[alrContigSites.size()][][] ;
	  int s=0 ;
	  for (String alrSite : alrContigSites) {
		  nucfreq[s++] = readPosition(alrSite, nbAcc, originalSeq) ;
	  }
	  int[] questionnableSite = questionablePosition(nucfreq) ;
	  int[][][] questNucFreq = new int[questionnableSite.length][][] ;
	  int[] consensusSeq = getMostFreqNuc(nucfreq) ;
	  int[] consensusPattern = new int[questionnableSite.length] ;
	  StringBuffer questPos = new StringBuffer("") ;
	  for (int i=0 ; i<questionnableSite.length ; i++) {
		  if (i>0) {
			  questPos.append(";") ;
		  }
		  // Positions are reported 1-based.
		  questPos.append(questionnableSite[i]+1) ;
		  consensusPattern[i] = consensusSeq[questionnableSite[i]] ;
	  }
	  // Contigs with nothing questionable get no FASTA record and no stdout line here.
	  if ((nbAcc==0) || (questionnableSite.length==0)) {
		  // nothing to do, everything is known
		  return ;
	  }
	  for (int i=0 ; i<questionnableSite.length ; i++) {
		  questNucFreq[i] = nucfreq[questionnableSite[i]] ;
	  }
	  System.out.print(contigName+"\t"+questionnableSite.length+"\t") ;
	  int[] mostLk = findML_byClimbing(questNucFreq, avgRatio) ;
	  // Exhaustive search runs only for up to 10 sites, which caps it at 4^10 scorings; its score
	  // is printed beside the climbing run, but the written sequences come from climbing.
	  if (questionnableSite.length<=10) {
		  int[] mostLkAll = findML(questNucFreq, avgRatio) ;
		  System.out.println("\t"+computeLk_lk_comp(questNucFreq, mostLkAll, avgRatio)) ;
	  }
	  else {
		  System.out.println("\tNA"+"NANA") ;
	  }
	  int[] complement = findComplement(questNucFreq, mostLk) ;
	  String lkSeq = assembleSeq(consensusSeq, questionnableSite, mostLk) ;
	  String complementSeq = assembleSeq(consensusSeq, questionnableSite, complement) ;
	  
	  bw.append(">"+contigName+"|likelySeq"+"\n"+lkSeq+"\n"+
	            ">"+contigName+"|complementarySeq"+"\n"+complementSeq+"\n") ;
  }
  
  /**
   * Main path: findML_byAcc is run on the questionable sites only. Two stdout lines give the
   * label, the chosen letters, the joint score, the count and positions of questionable sites, and
   * the consensus letters there. Two full-length FASTA records are then written.
   */
  public void analyseContig(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw, boolean avgRatio) throws IOException {
	  StringBuffer originalSeq = new StringBuffer("") ;
	  int[][][] nucfreq = new int[alrContigSites.size()][][] ;
	  int s=0 ;
	  for (String alrSite : alrContigSites) {
		  nucfreq[s++] = readPosition(alrSite, nbAcc, originalSeq) ;
	  }
	  int[] questionnableSite = questionablePosition(nucfreq) ;
	  int[][][] questNucFreq = new int[questionnableSite.length][][] ;
	  int[] consensusSeq = getMostFreqNuc(nucfreq) ;
	  int[] consensusPattern = new int[questionnableSite.length] ;
	  StringBuffer questPos = new StringBuffer("") ;
	  for (int i=0 ; i<questionnableSite.length ; i++) {
		  if (i>0) {
			  questPos.append(";") ;
		  }
		  questPos.append(questionnableSite[i]+1) ;
		  consensusPattern[i] = consensusSeq[questionnableSite[i]] ;
	  }
	  // Here stdout still gets two NA lines so every contig appears in the report, but no FASTA
	  // record is written.
	  if ((nbAcc==0) || (questionnableSite.length==0)) {
		  // nothing to do, everything is known
		  System.out.println(contigName+"|likelySeq\tNA\tNA\t0\tNA\tNA") ;
		  System.out.println(contigName+"|complementarySeq\tNA\tNA\t0\tNA\tNA") ;
		  return ;
	  }
	  for (int i=0 ; i<questionnableSite.length ; i++) {
		  questNucFreq[i] = nucfreq[questionnableSite[i]] ;
	  }
	  int[] mostLk = findML_byAcc(questNucFreq, avgRatio) ;
	  int[] complement = findComplement(questNucFreq, mostLk) ;
	  String lkSeq = assembleSeq(consensusSeq, questionnableSite, mostLk) ;
	  String complementSeq = assembleSeq(consensusSeq, questionnableSite, complement) ;
	  System.out.println(contigName+"|likelySeq\t"+nucNumberToString(mostLk)+"\t"+computeLk_lk_comp(questNucFreq, mostLk, avgRatio)+"\t"+questionnableSite.length+"\t"+questPos+"\t"+nucNumberToString(consensusPattern)) ;
	  System.out.println(contigName+"|complementarySeq\t"+nucNumberToString(complement)+"\t"+computeLk_lk_comp(questNucFreq, complement, avgRatio)+"\t"+questionnableSite.length+"\t"+questPos+"\t"+nucNumberToString(consensusPattern)) ;
	  bw.append(">"+contigName+"|likelySeq"+"\n"+lkSeq+"\n"+
	            ">"+contigName+"|complementarySeq"+"\n"+complementSeq+"\n") ;
  }
  
  /**
   * Same output as analyseContig, but the likely pattern is the plain consensus at the
   * questionable sites, scored with the same likelihood for comparison.
   */
  public void analyseContigMajoritaire(String contigName, ArrayList<String> alrContigSites, int nbAcc, BufferedWriter bw, boolean avgRatio) throws IOException {
	  StringBuffer originalSeq = new StringBuffer("") ;
	  int[][][] nucfreq = new int[alrContigSites.size()][][] ;
	  int s=0 ;
	  for (String alrSite : alrContigSites) {
		  nucfreq[s++] = readPosition(alrSite, nbAcc, originalSeq) ;
	  }
	  int[] questionnableSite = questionablePosition(nucfreq) ;
	  int[][][] questNucFreq = new int[questionnableSite.length][][] ;
	  int[] consensusSeq = getMostFreqNuc(nucfreq) ;
	  int[] consensusPattern = new int[questionnableSite.length] ;
	  StringBuffer questPos = new StringBuffer("") ;
	  for (int i=0 ; i<questionnableSite.length ; i++) {
		  if (i>0) {
			  questPos.append(";") ;
		  }
		  questPos.append(questionnableSite[i]+1) ;
		  consensusPattern[i] = consensusSeq[questionnableSite[i]] ;
	  }
	  if ((nbAcc==0) || (questionnableSite.length==0)) {
		  // nothing to do, everything is known
		  System.out.println(contigName+"|likelySeq\tNA\tNA\t0\tNA\tNA") ;
		  System.out.println(contigName+"|complementarySeq\tNA\tNA\t0\tNA\tNA") ;
		  return ;
	  }
	  for (int i=0 ; i<questionnableSite.length ; i++) {
		  questNucFreq[i] = nucfreq[questionnableSite[i]] ;
	  }
	  int[] mostLk = getMostFreqNuc(questNucFreq) ;
	  int[] complement = findComplement(questNucFreq, mostLk) ;
	  String lkSeq = assembleSeq(consensusSeq, questionnableSite, mostLk) ;
	  String complementSeq = assembleSeq(consensusSeq, questionnableSite, complement) ;
	  System.out.println(contigName+"|likelySeq\t"+nucNumberToString(mostLk)+"\t"+computeLk_lk_comp(questNucFreq, mostLk, avgRatio)+"\t"+questionnableSite.length+"\t"+questPos+"\t"+nucNumberToString(consensusPattern)) ;
	  System.out.println(contigName+"|complementarySeq\t"+nucNumberToString(complement)+"\t"+computeLk_lk_comp(questNucFreq, complement, avgRatio)+"\t"+questionnableSite.length+"\t"+questPos+"\t"+nucNumberToString(consensusPattern)) ;
	  bw.append(">"+contigName+"|likelySeq"+"\n"+lkSeq+"\n"+
	            ">"+contigName+"|complementarySeq"+"\n"+complementSeq+"\n") ;
  }
    
  /**
   * Groups lines by ">" header and sends each finished group to export2fasta when the next header
   * or the end of the file is reached.
   */
  public void alr2fasta(String alrFile, String outFile) throws Exception {
	  BufferedReader in  = new BufferedReader(new FileReader(alrFile)) ;		
	  String str ;
	  String contigName=null ;
	  int nbAcc=0 ;
	  ArrayList<String> sites =  new ArrayList<String> () ;
	  BufferedWriter bw = new BufferedWriter(new FileWriter(outFile)) ;
	  while ((str=in.readLine())!=null) {
		  if (str.startsWith(">")) {
			  // This guard skips the flush at the first header and for headers with no site lines.
			  if (sites.size()>0) {
				  export2fasta(contigName, sites, nbAcc, bw) ;
				  sites.clear() ;
			  }
			  contigName = str.substring(1) ;
			  str = in.readLine() ; // get accessions
			  String[] tmp = str.split("\t") ;
			  // The line after a header names the accessions, with two leading columns that are
			  // not accessions.
			  nbAcc = tmp.length-2 ;
		  }
		  else {
			  sites.add(str) ;
		  }
	  }
	  if (sites.size()>0) {
		  export2fasta(contigName, sites, nbAcc, bw) ;
		  sites.clear() ;
	  }
	  in.close() ;
	  bw.close() ;
  }
  
  /**
   * Same grouping as alr2fasta, but each contig goes to analyseContig; the report goes to stdout
   * and the sequences go to outFile.
   */
  public void parseAlrFile(String alrFile, String outFile, boolean avgRatio) throws Exception {
	  BufferedReader in  = new BufferedReader(new FileReader(alrFile)) ;		
	  String str ;
	  String contigName=null ;
	  int nbAcc=0 ;
	  ArrayList<String> sites =  new ArrayList<String> () ;
	  BufferedWriter bw = new BufferedWriter(new FileWriter(outFile)) ;
	  while ((str=in.readLine())!=null) {
		  if (str.startsWith(">")) {
			  if (sites.size()>0) {
				  analyseContig(contigName, sites, nbAcc, bw, avgRatio) ;
				  sites.clear() ;
			  }
			  contigName = str.substring(1) ;
			  str = in.readLine() ; // get accessions
			  String[] tmp = str.split("\t") ;
			  nbAcc = tmp.length-2 ;
		  }
		  else {
			  sites.add(str) ;
		  }
	  }
	  if (sites.size()>0) {
		  analyseContig(contigName, sites, nbAcc, bw, avgRatio) ;
		  sites.clear() ;
	  }
	  in.close() ;
	  bw.close() ;
  }
  
  public static void main(String[] args) throws Exception {
	  // Thresholds: a heterozygous share above 0.125, mean coverage above 5, at least 4 reads to
	  // count a nucleotide, and ratios clamped by 0.01; true selects the averaged per-site ratios.
	  HomeoSplit_savePubli homeo = new HomeoSplit_savePubli(0.125, 5, 4, 0.01) ;
	  homeo.parseAlrFile(args[0], args[1] ,true) ;
  }
}
