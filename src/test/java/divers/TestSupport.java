package divers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: input files, captured stdout, and mains that end in System.exit run in their own JVM.
 */
public class TestSupport {

	public interface Call {
		void run() throws Exception;
	}

	public static String write(Path dir, String name, String content) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
		return file.toString();
	}

	public static String stdout(Call call) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	/** Runs a main in a new JVM and returns its exit code, a tab, then its output. */
	public static String exitingMain(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		return process.waitFor() + "\t" + output;
	}
}
