/*
 * Checks HomeoSplit_savePubli on the input shared with HomeoSplitTest. Its main takes the input
 * and output paths as plain arguments and, unlike HomeoSplit, leaves out contigs without
 * questionable sites, while analyseContigCompare writes the split pair and prints a likelihood
 * summary per contig.
 */
package NGS;

import static divers.TestSupport.stdout;
import static divers.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HomeoSplit_savePubliTest {

	@TempDir
	Path dir;

	@Test
	void mainWritesOnlyContigsWithQuestionableSites() throws Exception {
		String alr = write(dir, "in.alr", HomeoSplitTest.ALR);
		String fasta = dir.resolve("out.fasta").toString();
		stdout(() -> HomeoSplit_savePubli.main(new String[] { alr, fasta }));
		// c2 has no questionable site, so it is absent from the output.
		assertEquals(">c1|likelySeq\nACC\n>c1|complementarySeq\nGCT\n", Files.readString(Path.of(fasta)));
	}

	@Test
	void compareWritesClimbingResultAndPrintsExhaustiveLikelihoodUpToTenSites() throws Exception {
		HomeoSplit_savePubli homeo = new HomeoSplit_savePubli(0.125, 5, 4, 0.01);
		ArrayList<String> small = new ArrayList<String>(List.of("A\tx\t[10/0/10/0]\t[10/0/10/0]", "C\tM\t20\t20", "G\tx\t[0/10/0/10]\t[0/10/0/10]"));
		// Eleven identical A/G sites, one over the ten sites the printed likelihood covers.
		ArrayList<String> big = new ArrayList<String>(Collections.nCopies(11, "A\tx\t[10/0/10/0]\t[10/0/10/0]"));
		BufferedWriter bw = new BufferedWriter(new FileWriter(dir.resolve("out.fasta").toFile()));
		String out = stdout(() -> {
			homeo.analyseContigCompare("c1", small, 2, bw, true);
			homeo.analyseContigCompare("big", big, 2, bw, true);
		});
		bw.close();
		// Each summary line starts with the contig name and its count of questionable sites; for
		// 11 sites NANANA stands where c1 gets a value starting -13.88.
		assertTrue(out.contains("c1\t2\t\t-13.88") && out.contains("big\t11\t\tNANANA"), out);
		assertEquals(">c1|likelySeq\nACC\n>c1|complementarySeq\nGCT\n>big|likelySeq\n" + "A".repeat(11) + "\n>big|complementarySeq\n" + "G".repeat(11) + "\n",
				Files.readString(dir.resolve("out.fasta")));
	}
}
