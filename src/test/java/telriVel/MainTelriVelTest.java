/*
 * Checks MainTelriVel and Controleur, which walk a folder tree whose readme files hold '#tag'
 * sections, replace names taken from a NAME=value parameter file, and write Markdown to Doc in the
 * working folder; main also starts a conversion to Doc.html. The tests either run main end to end
 * or call getParam, buildTree and TelriVel in turn, then compare the Doc text.
 */
package telriVel;

import static divers.TestSupport.stdout;
import static divers.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import divers.TestSupport;

/** Doc and Doc.html are written in the working folder, target for Surefire. */
class MainTelriVelTest {

	@TempDir
	Path dir;

	@BeforeEach
	void removeDoc() throws Exception {
		// Clearing both files stops a Doc.html from an earlier run from satisfying the wait loop
		// below.
		Files.deleteIfExists(Path.of("Doc"));
		Files.deleteIfExists(Path.of("Doc.html"));
	}

	@Test
	void buildsDocFromTheTreeThenHtml() throws Exception {
		String doc = dir.resolve("doc").toString();
		write(dir, "doc/1_intro/readme", "#title\nMy Tool\n#list\n@first@second\n");
		write(dir, "doc/1_intro/01_ex/readme", "#command\njava -jar TOOL\n#newExample\n#text\nrun TOOL\n#newExample\n#image\npic.png@A caption\n");
		write(dir, "doc/2_usage/readme", "#title\nUsage\n");
		write(dir, "doc/2_usage/01_a/readme", "#newExample\n#text\nrun TOOL\n");
		String params = write(dir, "params.txt", "TOOL=tool.jar\n");
		Files.writeString(Path.of("Doc"), "earlier output\n"); // removed by the run
		stdout(() -> MainTelriVel.main(new String[] { doc, params, "html" }));
		String image = doc + File.separator + "1_intro" + File.separator + "01_ex" + File.separator + "images" + File.separator + "pic.png";
		// Titles are underlined with = to their length, @ separates list items, #command is bold,
		// each #newExample opens a numbered Example that restarts under Usage, and #image points
		// into the readme folder's images subfolder.
		assertEquals("My Tool\n=======\n\n- first\n- second\n\n**java -jar tool.jar**\n\n\nExample 1\n----------\nrun tool.jar\n\nExample 2\n----------\n\n![A caption](" + image + ")\n\n\n"
				+ "Usage\n=====\n\nExample 1\n----------\nrun tool.jar\n\n\n", Files.readString(Path.of("Doc")));
		// pandoc is started without waiting for it
		Path html = Path.of("Doc.html");
		// Polls every 100 ms, up to 300 times or about 30 seconds, until the HTML holds the bold
		// command.
		for (int i = 0; i < 300 && !(Files.exists(html) && Files.readString(html).contains("<strong>java -jar tool.jar</strong>")); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readString(html).contains("<strong>java -jar tool.jar</strong>"));
	}

	@Test
	void fewerThanThreeArgumentsPrintUsage() throws Exception {
		String run = TestSupport.exitingMain("telriVel.MainTelriVel", "doc", "params.txt");
		// Two arguments are too few, so main exits with status 1 after printing usage.
		assertTrue(run.startsWith("1\t") && run.contains("usage: java -jar TelriVel.jar input_folder_doc Name_File_Param outPutFormat"), run);
	}

	@Test
	void subFolderReadmesTakeParameterSuffixesAndCurrentFolder() throws Exception {
		String doc = dir.resolve("doc").toString();
		write(dir, "doc/1_part/readme", "#text\nPart\n");
		write(dir, "doc/1_part/0_x/readme", "#text\nN N\" N) N). xN $currentFolder\n#checkNT\nhidden\n#rm\nremoved\n#text\nend\n");
		String params = write(dir, "params.txt", "N=v\nnot a param\nM=a=b\n");
		// Open descriptors are counted from /proc/self/fd, which exists on Linux, to compare after
		// the run.
		int openFiles = new File("/proc/self/fd").list().length;
		Controleur control = new Controleur();
		control.getParam(params);
		stdout(() -> control.buildTree(new File(doc)));
		stdout(() -> control.TelriVel(doc));
		// N is replaced when it stands alone or before a quote, ')' or ').', but not inside xN;
		// $currentFolder becomes the readme's folder, and the #checkNT and #rm sections leave no
		// text.
		assertEquals("Part\nv v\" v) v). xN 0_x\nend\n\n\n", Files.readString(Path.of("Doc")));
		assertEquals(openFiles, new File("/proc/self/fd").list().length); // every readme, Doc stream and the param file are closed
	}
}
