/*
 * Covers ClassFileUtil.getModuleNames on a folder of jars, the two closing methods of
 * WontCloseJarInputStream, and the messages and causes of FileNotDeletedException and
 * FileExecutionException. The jar helper builds an in-memory jar whose manifest sets
 * Automatic-Module-Name to test.module. Each entry in that jar holds one byte.
 */
package ln.base_io_old;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_io_old.util.filehandling.ClassFileUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarAndExceptionTest {

	@Test
	void getModuleNamesNamesTheModulesOfTheJarsInAFolder(@TempDir Path dir) throws IOException {
		Files.write(dir.resolve("lib.jar"), jar("x.txt"));
		assertEquals(List.of("test.module"), ClassFileUtil.getModuleNames(dir.toString()));
		// A folder that does not exist yields an empty list, not an exception.
		assertEquals(List.of(), ClassFileUtil.getModuleNames(dir.resolve("missing").toString()));
	}

	@Test
	void wontCloseJarInputStreamReadsAfterCloseButNotAfterReallyClose() throws IOException {
		WontCloseJarInputStream in = new WontCloseJarInputStream(new ByteArrayInputStream(jar("a.txt", "b.txt")));
		assertEquals("a.txt", in.getNextJarEntry().getName());
		// Plain close leaves the stream readable, so the next entry still comes. Only reallyClose
		// ends reading, after which getNextJarEntry throws.
		in.close();
		assertEquals("b.txt", in.getNextJarEntry().getName());
		in.reallyClose();
		assertThrows(IOException.class, in::getNextJarEntry);
	}

	@Test
	void exceptionsCarryTheirMessages() {
		// The file names are joined with a comma and a space after the fixed text.
		assertEquals("Could not delete: a, b", new FileNotDeletedException(new File[] {new File("a"), new File("b")}).getMessage());
		assertEquals("failed", new FileExecutionException(Text.safeValueOf("failed")).getMessage());
	}

	@Test
	void fileExecutionExceptionKeepsTheExceptionItWraps() {
		IOException cause = new IOException("disk full");
		FileExecutionException e = new FileExecutionException(cause);
		assertSame(cause, e.getCause());
		// With no text of its own, the message is taken from the wrapped exception.
		assertEquals("disk full", e.getMessage());
	}

	private static byte[] jar(String... entries) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// This attribute is the value getModuleNames is expected to report for the jar.
		manifest.getMainAttributes().put(new Attributes.Name("Automatic-Module-Name"), "test.module");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
			for (String entry : entries) {
				jar.putNextEntry(new JarEntry(entry));
				jar.write(1);
			}
		}
		return bytes.toByteArray();
	}
}
