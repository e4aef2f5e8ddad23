/*
 * Checks TalviTia end to end against the stub module and converter script in stubs, read relative
 * to the working directory. One test outlines the module straight to a stream, one runs main with
 * a converter and reads the file it writes, and one passes bad arguments to main in a separate
 * JVM.
 */
package talvitia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TalviTiaTest {
	
	static final String OUTLINE = "FormModule EMP\n  Trigger WHEN-NEW-FORM-INSTANCE\n  Block EMP\n"
			+ "    Item EMPNO\n    Item ENAME\n  Window WINDOW1\n";
	
	@Test
	public void outlinesModule() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TalviTia.processStyleSheet(new FileInputStream("stubs/emp.fmb"), out);
		assertEquals(OUTLINE, out.toString());
	}
	
	@Test
	public void convertsToFile() throws Exception {
		Path dir = Files.createTempDirectory("talvitia");
		Files.copy(Path.of("stubs/emp.fmb"), dir.resolve("emp.fmb"));
		TalviTia.main(new String[] { "stubs/frmf2xml.sh", dir + "/emp.fmb", dir + "/out" });
		assertEquals(OUTLINE, Files.readString(dir.resolve("out")));
		
		// a converter that prints much while it works must not hang the run
		Path talky = dir.resolve("frmf2xml.sh");
		// The wrapper writes about a megabyte to each of stdout and stderr before passing its
		// arguments to the real stub, so main must drain both streams for the converter to finish.
		Files.writeString(talky, "#!/bin/sh\nyes progress | head -c 1000000\nyes error | head -c 1000000 >&2\nexec "
				+ Path.of("stubs/frmf2xml.sh").toAbsolutePath() + " \"$@\"\n");
		talky.toFile().setExecutable(true);
		// main runs on a daemon thread so that a hang fails the assertion after the one-minute
		// join instead of stalling the test run.
		Thread convert = new Thread(() -> {
			try {
				TalviTia.main(new String[] { talky.toString(), dir + "/emp.fmb", dir + "/out2" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		convert.setDaemon(true);
		convert.start();
		convert.join(60000);
		assertFalse("the converter's output blocked it", convert.isAlive());
		assertEquals(OUTLINE, Files.readString(dir.resolve("out2")));
	}
	
	@Test
	public void refusesBadArguments() throws Exception {
		assertEquals("Incorrect arguments", run());
		assertEquals("File to convert must be a .fmb, .olb or .mmb", run("stubs/frmf2xml.sh", "a.txt"));
		assertEquals("pom.xml invalid frmf2xml executable", run("pom.xml", "a.fmb"));
		assertEquals("Incorrect arguments.", run("stubs/frmf2xml.sh", "a.fmb"));
	}
	
	// main calls System.exit, so it runs in a child java; gives what it printed to stderr
	static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"),
				"talvitia.TalviTia"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).start();
		// stderr is read fully before waitFor, so a full pipe cannot block the child; any nonzero
		// exit code passes.
		String err = new String(p.getErrorStream().readAllBytes()).trim();
		assertNotEquals(0, p.waitFor());
		return err;
	}
}
