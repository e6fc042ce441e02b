package vu.platform934;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main in a child JVM, with the tests' class path, in a
 * working directory of the test's own. Standard input stays open.
 */
public class Programs {

	/**
	 * The child uses this JVM's java binary and class path, so it runs the same compiled classes
	 * as the test; extra args follow the class name.
	 */
	public static Process start(File dir, Class<?> program, String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), program.getName()));
		command.addAll(Arrays.asList(args));
		// Errors are merged into the same <SimpleName>.out file as normal output, so printed()
		// also shows exceptions; two programs with the same simple name in one directory share
		// that file.
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(output(dir, program)).start();
	}

	/** runs the program to its end, at most a minute, and returns what it printed */
	public static String run(File dir, Class<?> program, String... args) throws Exception {
		Process p = start(dir, program, args);
		assertTrue(program.getSimpleName() + " did not end", ended(p, 60));
		return printed(dir, program);
	}

	/** waits for the process to end by itself; ends it when it does not */
	public static boolean ended(Process p, int seconds) throws InterruptedException {
		if (p.waitFor(seconds, TimeUnit.SECONDS))
			return true;
		// Waits after killing so that no process is still writing the output file when the test
		// reads it.
		p.destroyForcibly().waitFor();
		return false;
	}

	/** waits until the program has printed the text, at most the given seconds */
	public static void awaitPrinted(File dir, Class<?> program, String text, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!printed(dir, program).contains(text) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// Reads again after the loop, so a text printed just at the timeout still passes.
		assertTrue(program.getSimpleName() + " did not print " + text, printed(dir, program).contains(text));
	}

	public static String printed(File dir, Class<?> program) throws IOException {
		File f = output(dir, program);
		// Empty before start has created the file.
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	private static File output(File dir, Class<?> program) {
		return new File(dir, program.getSimpleName() + ".out");
	}
}
