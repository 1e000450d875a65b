/*
 * Checks the small command-line tools of the divers package by writing their input, running main
 * or a single method, and comparing the output file or captured stdout. Rpkm2obs and StatMulti
 * take no arguments and read fixed paths, so their tests write input there and delete it with the
 * output in finally. Mains that stop the process run in their own JVM through
 * TestSupport.exitingMain.
 */
package divers;

import static divers.TestSupport.stdout;
import static divers.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiversTest {

	@TempDir
	Path dir;

	@Test
	void filterContigsKeepsContigsWithThirtyValidValues() throws Exception {
		// 2*150/40 = 7.5 counts; 2*150/50 = 6 does not
		String in = write(dir, "in.txt", "header\nc1 40" + " 2".repeat(30) + "\nc2 50" + " 2".repeat(40) + "\nc3 40" + " 2".repeat(29) + " 1\nlone\n");
		String out = dir.resolve("out.txt").toString();
		FilterContigs.main(new String[] { in, out });
		// A kept contig line is written back whole, prefixed with 30++.
		assertEquals("30++ c1 40" + " 2".repeat(30) + "\n", Files.readString(Path.of(out)));
	}

	/**
	 * Columns after date and name are markers; the tests treat 0 as an unknown value.
	 */
	static final String HAPLOTYPES = "date,name,m1,m2,m3\n2001,h0,7,0,12\n2002,h1,7,5,0\n2003,h2,8,5,12\n";

	@Test
	void haplotypesMainWritesReadableClusters() throws Exception {
		String csv = write(dir, "h.csv", HAPLOTYPES);
		String clusters = write(dir, "c.txt", "0 1\n2\n");
		String out = dir.resolve("out.txt").toString();
		stdout(() -> Haplotypes.main(new String[] { csv, clusters, out, "3" }));
		// h0's unknown m2 comes from h1
		assertEquals("007,005,012,h0,h1\n008,005,012,h2\n", Files.readString(Path.of(out)));
	}

	@Test
	void haplotypesExportsTakeZeroAsUnknown() throws Exception {
		// h0 and h1 differ only where one of them is 0
		Haplotypes haplos = new Haplotypes(write(dir, "h.csv", HAPLOTYPES));
		haplos.export_compatibility_csv(dir.resolve("m.csv").toString());
		haplos.export_compatibility_graph(dir.resolve("g.txt").toString());
		haplos.exportSeqId(dir.resolve("id.txt").toString());
		haplos.exportReadableClusterBasic(write(dir, "c.txt", "0 1\n2\n"), dir.resolve("b.txt").toString(), 3);
		// h2's m1 is 8 against 7 in both others, so it matches only itself; h0 and h1 match
		// despite differing at m2 and m3, where one of them holds 0.
		assertEquals(",h0,h1,h2\nh0,1,1,0\nh1,1,1,0\nh2,0,0,1", Files.readString(dir.resolve("m.csv")));
		// Graph lines are pairs of compatible row indices, self pairs included.
		assertEquals("0,0\n0,1\n1,0\n1,1\n2,2\n", Files.readString(dir.resolve("g.txt")));
		assertEquals("@0@\t7\t0\t12\th0\n@1@\t7\t5\t0\th1\n@2@\t8\t5\t12\th2\n", Files.readString(dir.resolve("id.txt")));
		// Cluster names count from 1 although the file lists rows from 0.
		assertEquals("cluster_1,h0,h1\ncluster_2,h2\n", Files.readString(dir.resolve("b.txt")));
	}

	@Test
	void medianQPCRReadsCommaDecimalsAndLeavesNegativesOut() throws Exception {
		String csv = write(dir, "q.csv", "run info\nTime,Value\n0,1,5\n0,05,2,5\n0,10,-1\n0,15,3\n");
		String out = stdout(() -> MedianQPCR.main(new String[] { csv }));
		// These figures fit positive values 1.5, 2.5 and 3 with -1 left out: half their sum of 7
		// is 3.5, and the running sum first reaches it at time 0.05 with 4.0.
		assertTrue(out.contains("cumulative value of: 3.5\n") && out.contains("median found at time: 0.05\twith a cumulative value of: 4.0"), out);
	}

	@Test
	void rpkm2obsWritesOneLinePerValue() throws Exception {
		Path path = Path.of("/Users/jdoe/MesDocuments/travail/projets_recherche/enCours/EPO/couvertureParContig/analyses/");
		// The blank line is skipped and each sample value becomes one id;sample;value line, with
		// sample names taken from the header.
		write(path, "Coverage_EPO_EPO_all.txt", "id len s1 s2\nc1 100 5 7\n\nc2 80 0 3\n");
		try {
			Rpkm2obs.main(new String[0]);
			assertEquals("c1;s1;5\nc1;s2;7\nc2;s1;0\nc2;s2;3\n", Files.readString(path.resolve("Coverage_EPO_EPO_all_obs.txt")));
		} finally {
			Files.deleteIfExists(path.resolve("Coverage_EPO_EPO_all.txt"));
			Files.deleteIfExists(path.resolve("Coverage_EPO_EPO_all_obs.txt"));
		}
	}

	@Test
	void statMultiCountsRunsOfEqualKeys() throws Exception {
		Path path = Path.of("/Users/someuser/MesDocuments/travail/projets_recherche/enCours/FAMILLE_MULTI/");
		// Consecutive lines with the same key form one count, so g1 after g2 starts a new run;
		// none has no ';' and is left out.
		write(path, "gp_atLeast6paralogues_lev1_1CDS.txt", "g1;a\ng1;b\nnone\ng2;c\ng1;d\n");
		try {
			StatMulti.main(new String[0]);
			assertEquals("g1;2\ng2;1\ng1;1\n", Files.readString(path.resolve("gp_atLeast6paralogues_lev1_1CDS_stat.txt")));
		} finally {
			Files.deleteIfExists(path.resolve("gp_atLeast6paralogues_lev1_1CDS.txt"));
			Files.deleteIfExists(path.resolve("gp_atLeast6paralogues_lev1_1CDS_stat.txt"));
		}
	}

	@Test
	void twoSequenceDistComparesEachPair() throws Exception {
		// s1 joins its two lines; with end Ns trimmed, s1 against s2 compares ACGt with ACGA, 3
		// matches in 4 columns, and s3's '-' column is compared but never matches.
		String fasta = write(dir, "a.fasta", ">s1\nNACG\ntn\n\n>s2\nAACGAA\n>s3\nAAC-AN\n");
		String out = stdout(() -> TwoSequenceDist.main(new String[] { fasta }));
		assertEquals("s1\ts2\t4\t3\t0.75\ns1\ts3\t4\t2\t0.5\ns2\ts3\t5\t4\t0.8\n", out);
	}

	@Test
	void nbMatchTrimsNsAndCountsOnlyACGTMatches() {
		// columns 2..4 lie inside both trimmed ranges; '-' and 'R' are tested but never match
		assertArrayEquals(new double[] { 3, 1, 1.0 / 3 }, TwoSequenceDist.nbMatch("NNA-RAN", "NAA-RNN"));
		// The trimmed ranges do not overlap, so nothing is compared and 0/0 gives NaN.
		assertTrue(Double.isNaN(TwoSequenceDist.nbMatch("NNAC", "ACNN")[2]));
	}

	@Test
	void twoSequenceDistStopsOnUnalignedSequences() throws Exception {
		String run = TestSupport.exitingMain("divers.TwoSequenceDist", write(dir, "u.fasta", ">s1\nACGT\n>s2\nACG\n"));
		// Lengths 4 and 3 differ, so the run exits with status 1 and names the pair.
		assertEquals("1\ts1 and s2 are not aligned 4 3\n", run);
	}

	@Test
	void testProofPrintsACounterExample() throws Exception {
		String out = stdout(() -> testProof.main(new String[0]));
		Matcher m = Pattern.compile("b/n (\\S+)\tb_2/n_2 (\\S+)\nr1 (\\S+)\tr2 (\\S+)").matcher(out);
		assertTrue(m.find(), out);
		// The printed counter-example must have the first ratio above the second while r1 is below
		// r2.
		assertTrue(Double.parseDouble(m.group(1)) > Double.parseDouble(m.group(2)) && Double.parseDouble(m.group(3)) < Double.parseDouble(m.group(4)), out);
	}
}
