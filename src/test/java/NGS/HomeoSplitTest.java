/*
 * Checks HomeoSplit, which reads an alignment file of contigs (a '>' name line, a column header,
 * then one line per site with a reference base, a flag and one field per accession) and writes
 * FASTA. Each test writes its input into the JUnit temp folder, runs main, parseAlrFile or a
 * single analysis method with stdout captured, then compares the written FASTA text. Where
 * HomeoSplit_savePubli is run on the same input, the two classes must write the same text.
 */
package NGS;

import static divers.TestSupport.stdout;
import static divers.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import divers.TestSupport;

class HomeoSplitTest {

	// c1: two heterozygous sites around a monomorphic one; c2: no questionable site
	static final String ALR = ">c1\nx\tx\tacc1\tacc2\n"
			+ "A\tx\t[10/0/10/0]\t[10/0/10/0]\nC\tM\t20\t20\nG\tx\t[0/10/0/10]\t[0/10/0/10]\n"
			+ ">c2\nx\tx\tacc1\tacc2\nA\tM\t20\t20\nC\tx\t[0/20/0/0]\t[0/20/0/0]\n";

	@TempDir
	Path dir;

	HomeoSplit homeo() {
		return new HomeoSplit(0.125, 5, 4, 0.01, false);
	}

	@Test
	void mainSplitsQuestionableContigAndKeepsTheOther() throws Exception {
		String alr = write(dir, "in.alr", ALR);
		String fasta = dir.resolve("out.fasta").toString();
		String out = stdout(() -> HomeoSplit.main(new String[] { "-alrF", alr, "-fastaF", fasta }));
		// Both accessions pair A with C, so c1 splits into ACC and GCT with the monomorphic C
		// shared, while c2 has no split site and keeps its bases under |original.
		assertEquals(">c1|likelySeq\nACC\n>c1|complementarySeq\nGCT\n>c2|original\nAC\n", Files.readString(Path.of(fasta)));
		// The printed line gives c1's likely alleles at its two split sites only.
		assertTrue(out.contains("c1|likelySeq\tAC\t"), out);
	}

	@Test
	void withDelReadsFiveCountGroups() throws Exception {
		String alr = write(dir, "in.alr", ">c1\nx\tx\ta1\ta2\nA\tx\t[10/0/0/0/10]\t[10/0/0/0/10]\nC\tM\t20\t20\n");
		String fasta = dir.resolve("out.fasta").toString();
		stdout(() -> HomeoSplit.main(new String[] { "-alrF", alr, "-fastaF", fasta, "-withDel" }));
		// The fifth count is a deletion, written '-' in the complementary sequence.
		assertEquals(">c1|likelySeq\nAC\n>c1|complementarySeq\n-C\n", Files.readString(Path.of(fasta)));
	}

	@Test
	void missingAlrFileStopsWithUsage() throws Exception {
		// Run in its own JVM because main ends the process, and 255 is the status it must end
		// with.
		String run = TestSupport.exitingMain("NGS.HomeoSplit", "-fastaF", "out.fasta");
		assertTrue(run.startsWith("255\t") && run.contains("Missing required option: alrF"), run);
	}

	@Test
	void alr2fastaWritesPooledConsensusInBothClasses() throws Exception {
		// Pooled over both accessions the third site reads C=3 and T=10, so the consensus takes T
		// and gives ACT rather than the reference G.
		String alr = write(dir, "in.alr", ALR.replace("[0/10/0/10]\t[0/10/0/10]", "[0/3/0/10]\t[0/0/0/0]"));
		String one = dir.resolve("one.fasta").toString(), two = dir.resolve("two.fasta").toString();
		homeo().alr2fasta(alr, one);
		new HomeoSplit_savePubli(0.125, 5, 4, 0.01).alr2fasta(alr, two);
		assertEquals(">c1\nACT\n>c2\nAC\n", Files.readString(Path.of(one)));
		assertEquals(Files.readString(Path.of(one)), Files.readString(Path.of(two)));
	}

	@Test
	void majoritaireWritesPooledMajorityAndComplementInBothClasses() throws Exception {
		// pooled A=4 C=20 G=7: C, its complement G (not A); a site without reads is N
		ArrayList<String> sites = new ArrayList<String>(List.of("C\tx\t[4/10/7/0]\t[0/10/0/0]", "A\tx\t[0/0/0/0]\t[0/0/0/0]"));
		String expected = ">c|likelySeq\nCN\n>c|complementarySeq\nGN\n";
		BufferedWriter bw = new BufferedWriter(new FileWriter(dir.resolve("one.fasta").toFile()));
		stdout(() -> homeo().analyseContigMajoritaire("c", sites, 2, bw));
		bw.close();
		assertEquals(expected, Files.readString(dir.resolve("one.fasta")));
		BufferedWriter bw2 = new BufferedWriter(new FileWriter(dir.resolve("two.fasta").toFile()));
		stdout(() -> new HomeoSplit_savePubli(0.125, 5, 4, 0.01).analyseContigMajoritaire("c", sites, 2, bw2, true));
		bw2.close();
		assertEquals(expected, Files.readString(dir.resolve("two.fasta")));
	}

	@Test
	void questionableSitesNeedBothThresholdsStrictlyPassed() {
		HomeoSplit h = new HomeoSplit(0.5, 8, 4, 0.01, false);
		String[] lines = { "A\tx\t[5/5/0/0]\t[4/4/0/0]", // 2 of 2 heterozygous, depth 9: kept
				"A\tx\t[5/5/0/0]\t[9/0/0/0]", // 1 of 2 heterozygous is not more than 0.5
				"A\tx\t[3/3/3/0]\t[3/3/3/0]", // 3 reads stay under seuilGenotype
				"A\tx\t[4/4/0/0]\t[4/4/0/0]" }; // depth 8 is not more than 8
		int[][][] freq = new int[lines.length][][];
		for (int i = 0; i < lines.length; i++) {
			freq[i] = h.readPosition(lines[i], 2, new StringBuffer());
		}
		// Only the first line passes every threshold, so its index 0 is the sole result.
		assertArrayEquals(new int[] { 0 }, h.questionablePosition(freq));
	}

	@Test
	void minPropChoosesSplitPairOrOriginal() throws Exception {
		String alr = write(dir, "in.alr", ALR);
		String fasta = dir.resolve("out.fasta").toString();
		// c1 has 2 questionable sites of 3
		stdout(() -> homeo().parseAlrFile(alr, fasta, 2.0 / 3));
		assertTrue(Files.readString(Path.of(fasta)).startsWith(">c1|likelySeq\nACC\n"));
		// 0.7 exceeds c1's 2/3 share of questionable sites, so c1 is now written as |original;
		// with 2.0/3 the split was kept, so a share equal to the threshold is enough.
		stdout(() -> homeo().parseAlrFile(alr, fasta, 0.7));
		assertTrue(Files.readString(Path.of(fasta)).startsWith(">c1|original\nACC\n>c2|original"));
	}
}
