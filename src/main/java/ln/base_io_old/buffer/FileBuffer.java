/*
 * Buffer backed by a temporary file. A buffered output stream appends to the file and a buffered
 * input stream reads it from the start. size tracks bytes written but not yet read. Written bytes
 * may still sit in the output buffer, so a read that finds the file end flushes and retries. The
 * buffer is never full. destroy closes both streams and deletes the file.
 */
package ln.base_io_old.buffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;

import org.jetbrains.annotations.NotNull;

public class FileBuffer implements Buffer {
	private final File file;
	private final InputStream input;
	private final OutputStream output;
	/**
	 * Unread byte count: raised by each write and lowered by each read.
	 */
	private long size = 0;

	@FunctionalInterface
	public interface TempFileProvider {
		File createTempFile();
	}

	private FileBuffer(@NotNull File file, InputStream input, OutputStream output) {
		this.file = file;
		this.input = input;
		this.output = output;
	}

	public static FileBuffer createFileBuffer(@NotNull TempFileProvider provider) throws IOException {
		File file = provider.createTempFile();
		// Both streams are opened on the same file; FileOutputStream truncates it, so reading
		// starts on empty content.
		return new FileBuffer(file, new BufferedInputStream(new FileInputStream(file)), new BufferedOutputStream(new FileOutputStream(file)));
	}

	@Override
	public int getMaximumCapacity() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getAvailableBytes() {
		return (int) this.size;
	}

	@Override
	public int read() {
		try {
			// Reading an empty buffer is an IllegalStateException, so callers check isEmpty first.
			if (this.size <= 0) {
				throw new IllegalStateException();
			}
			this.size--;
			int read = this.input.read();
			// -1 here means the bytes are still in the output buffer. After writing 3 bytes, the
			// file is still empty and the first read gives -1; flushing writes them out, so the
			// retry returns the first byte.
			if (read < 0) {
				this.output.flush();
				read = this.input.read();
			}
			return read;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int read(byte[] data, int offset, int maxLength) {
		try {
			if (this.size <= 0) {
				throw new IllegalStateException();
			}
			// May return fewer than maxLength bytes; size drops by the count actually read.
			int read = this.input.read(data, offset, maxLength);
			if (read < 0) {
				this.output.flush();
				read = this.input.read(data, offset, maxLength);
			}
			assert read >= 0;
			this.size -= read;
			return read;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean write(int b) {
		try {
			// I/O failures while writing are rethrown as IllegalArgumentException.
			this.size++;
			this.output.write(b);
			return true;
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public int write(byte[] data, int offset, int length) {
		try {
			this.size += length;
			this.output.write(data, offset, length);
			return length;
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public boolean isEmpty() {
		return this.size == 0;
	}

	@Override
	public boolean isFull() {
		// Never full, so moves into this buffer stop only when the source runs empty.
		return false;
	}

	@Override
	public void destroy() throws IOException {
		try {
			closeStreams();
		} finally {
			// The file is deleted even when closing a stream throws.
			deleteFile();
		}
	}

	private void closeStreams() throws IOException {
		this.output.close();
		this.input.close();
	}

	private void deleteFile() throws IOException {
		try {
			FileSupport.deleteFile(this.file);
		} catch (FileNotDeletedException e) {
			throw new IOException(e);
		}
	}
}
