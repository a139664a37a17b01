/*
 * Exercises the static FileSupport helpers against a JUnit temp folder. It covers creating,
 * saving, loading, renaming, copying and deleting files and trees, error messages, resolving names
 * only inside a folder, temp files and folders, a gzip round trip, the close helper, and copying
 * with a progress listener. Each test builds its own files and depends on no other test.
 */
package ln.base_io_old.util.filehandling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.crypto.BadPaddingException;

import ln.base_io_old.RecordingProgressListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSupportTest {
	@TempDir
	File dir;

	@Test
	void createsSavesLoadsRenamesAndCopiesFiles() throws IOException {
		File a = new File(this.dir, "x/y/a.txt");
		// The missing folders x and y are created along with the file.
		FileSupport.createFileWithParentStructure(a);
		assertTrue(a.isFile());
		// The file already exists, empty, and true lets saveBytes write over it. With false an
		// existing file is refused, as fileErrorsSayWhatIsWrong shows.
		FileSupport.saveBytes(a, bytes("abc"), true);
		assertEquals("abc", new String(FileSupport.loadBytes(a), StandardCharsets.UTF_8));
		File b = new File(this.dir, "x/b.txt");
		// The rename also moves the file up one folder, from x/y to x.
		FileSupport.renameFile(a, b);
		assertFalse(a.exists());
		File c = new File(this.dir, "c.txt");
		FileSupport.copyFile(b, c);
		assertEquals("abc", Files.readString(c.toPath()));
	}

	@Test
	void listsVisitsAndDeletesATree() throws Exception {
		File x = new File(this.dir, "x");
		File y = new File(x, "y");
		File b = new File(x, "b.txt");
		File c = new File(y, "c.txt");
		FileSupport.createFileWithParentStructure(b);
		FileSupport.createFileWithParentStructure(c);
		// With both flags true the result holds the root x and the subfolder y as well as the
		// files. It is compared as a set, so order does not matter.
		assertEquals(Set.of(x, y, b, c), Set.copyOf(FileSupport.getAllFiles(x, true, true)));
		// visitFiles returns the first file for which the visitor returns false, and null when the
		// visitor never stops.
		assertEquals(c, FileSupport.visitFiles(x, f -> !f.equals(c)));
		assertNull(FileSupport.visitFiles(x, f -> true));

		// y still holds c.txt, so it must stay.
		FileSupport.deleteDirectoryIfEmpty(y);
		assertTrue(y.exists());
		// true deletes y together with its content.
		FileSupport.deleteFile(y, true);
		assertFalse(y.exists());
		FileSupport.deleteFile(b);
		// Once b.txt is gone, x is empty and deleteDirectoryIfEmpty removes it.
		FileSupport.deleteDirectoryIfEmpty(x);
		assertFalse(x.exists());

		FileSupport.createFileWithParentStructure(c);
		// deletePath removes a non-empty tree in one call.
		FileSupport.deletePath(x.toPath());
		assertFalse(x.exists());
	}

	@Test
	void fileErrorsSayWhatIsWrong() throws IOException {
		File a = new File(this.dir, "a.txt");
		FileSupport.saveBytes(a, bytes("a"), false);
		// The messages name the file by its bare name, not by its full path.
		assertEquals("Die Datei 'a.txt' existiert bereits!", assertThrows(IOException.class, () -> FileSupport.saveBytes(a, bytes("b"), false)).getMessage());
		assertEquals("Datei 'b.txt' nicht gefunden!", assertThrows(IOException.class, () -> FileSupport.loadBytes(new File(this.dir, "b.txt"))).getMessage());
		// An existing folder cannot be created as a file.
		assertThrows(IOException.class, () -> FileSupport.createFileWithParentStructure(this.dir));
		// A prefix with .. or with a slash is refused, so the temp file cannot land outside the
		// folder.
		assertThrows(IOException.class, () -> FileSupport.newTempFile(this.dir, "..x", null));
		assertThrows(IOException.class, () -> FileSupport.newTempFile(this.dir, "a/x", null));
	}

	@Test
	void deleteFileWithAFilterDeletesOnlyWhatItAccepts() throws Exception {
		File keep = new File(this.dir, "d/keep.txt");
		File drop = new File(this.dir, "d/drop.log");
		FileSupport.createFileWithParentStructure(keep);
		FileSupport.createFileWithParentStructure(drop);
		// The filter gets the parent folder and the name. Only the .log file goes, and the folder
		// stays because keep.txt is still in it.
		FileSupport.deleteFile(keep.getParentFile(), true, (parent, name) -> name.endsWith(".log"));
		assertFalse(drop.exists());
		assertTrue(keep.exists());
	}

	@Test
	void getFileFindsFilesUnderItsFolderOnly() throws IOException {
		File folder = new File(this.dir, "in");
		FileSupport.createFileWithParentStructure(new File(folder, "x.txt"));
		FileSupport.createFileWithParentStructure(new File(this.dir, "outside.txt"));
		assertEquals(new File(folder, "x.txt"), FileSupport.getFile(folder, "x.txt"));
		// A name that climbs out of the folder yields null, not an exception.
		assertNull(FileSupport.getFile(folder, "../outside.txt"));
		// makeAbsolute folds "..": /a/b/../c becomes /a/c.
		assertEquals("/a/c", FileSupport.makeAbsolute("/a/b/../c"));
		// The result is compared through File, which drops any trailing separator left after
		// folding /a/b/.. to /a.
		assertEquals(new File("/a"), new File(FileSupport.makeAbsolute("/a/b/..")));
		// Each of the characters colon, star, question mark and backslash becomes an underscore.
		assertEquals("a_b_c_d_e", FileSupport.enhanceFileName("a:b*c?d\\e"));
	}

	@Test
	void getFileFindsFilesUnderARelativeFolder() throws IOException {
		File folder = new File(this.dir, "in");
		FileSupport.createFileWithParentStructure(new File(folder, "x.txt"));
		FileSupport.createFileWithParentStructure(new File(this.dir, "outside.txt"));
		// The folder is made relative to the working directory, so getFile must also resolve a
		// relative base.
		File relative = Path.of("").toAbsolutePath().relativize(folder.toPath()).toFile();
		assertEquals(new File(folder, "x.txt"), FileSupport.getFile(relative, "x.txt"));
		assertNull(FileSupport.getFile(relative, "../outside.txt"));
	}

	@Test
	void makesTempFilesAndDirsInTheGivenFolder() throws IOException {
		File tmp = new File(this.dir, "tmp");
		// tmp does not exist yet, and the suffix txt comes back with a leading dot in the file
		// name.
		File file = FileSupport.newTempFile(tmp, "pre", "txt");
		assertEquals(tmp, file.getParentFile());
		assertTrue(file.getName().startsWith("pre") && file.getName().endsWith(".txt"));
		// Temp folders are numbered in order: temp1 first, then temp2.
		assertEquals(new File(tmp, "temp1"), FileSupport.newTempDir(tmp));
		assertEquals(new File(tmp, "temp2"), FileSupport.newTempDir(tmp));
		File copied = FileSupport.newTempFileFromStream(tmp, "src", null, new ByteArrayInputStream(bytes("abc")));
		assertEquals("abc", Files.readString(copied.toPath()));
	}

	@Test
	void gUnzipGivesBackWhatGZipPacked() {
		// The repeated text gives gzip something to compress, so the round trip goes through real
		// packed data.
		byte[] data = bytes("packed ".repeat(100));
		assertArrayEquals(data, FileSupport.gUnzip(FileSupport.gZip(data)));
	}

	@Test
	void closeSwallowsOnlyThePaddingErrorAndAcceptsNull() {
		// System.err is swapped for a capture stream so the test can see what close prints, and
		// finally restores it.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			FileSupport.close(null);
			FileSupport.close(() -> {
				// An IOException caused by BadPaddingException is swallowed without any output.
				throw new IOException(new BadPaddingException("Given final block not properly padded"));
			});
			assertEquals(0, printed.size());
			FileSupport.close(() -> {
				throw new IOException("other");
			});
			// Any other IOException is printed to System.err.
			assertTrue(printed.toString().contains("other"));
		} finally {
			System.setErr(err);
		}
	}

	@Test
	void copyFileWithAListenerReportsTheWholeSize() throws IOException {
		File source = new File(this.dir, "source.bin");
		File target = new File(this.dir, "target.bin");
		byte[] data = new byte[100];
		// The last byte is non-zero, so a copy cut short or never written would fail the compare.
		data[99] = 9;
		FileSupport.saveBytes(source, data, false);
		RecordingProgressListener listener = new RecordingProgressListener(30);
		FileSupport.copyFile(source, target, listener, 0);
		// The total reported is the whole file size of 100 bytes.
		assertEquals(100, listener.last()[1]);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
