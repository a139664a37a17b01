/*
 * Checked exception holding the files that could not be deleted; it copies the array on
 * construction and lists the files comma-separated in its message.
 */
package ln.base_io_old;

import java.io.File;
import java.util.Arrays;

public class FileNotDeletedException extends Exception {
	private final File[] files;

	public FileNotDeletedException(File[] files) {
		this.files = Arrays.copyOf(files, files.length);
	}

	public File[] getNotDeletedFiles() {
		return this.files;
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder("Could not delete: ");
		for (int i = 0; i < this.files.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(this.files[i]);
		}
		return sb.toString();
	}
}
