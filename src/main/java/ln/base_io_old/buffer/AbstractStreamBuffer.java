/*
 * Pipe-like byte buffer that hands out one InputStream and one OutputStream over storage supplied
 * by subclass hooks. Writers go through the output stream, which rejects writes once the buffer is
 * closed. Readers keep receiving bytes until the buffer is both closed and drained, and then get
 * -1. Closing either stream closes the whole buffer: the flag is set first, then signalClosed lets
 * the subclass wake blocked readers. Closing the input stream, or a single-byte read at the
 * drained end, also frees the storage.
 */
package ln.base_io_old.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractStreamBuffer implements StreamBuffer {
	/**
	 * Atomic, so a close done on the writer's thread is seen by a reader on another thread.
	 */
	private final AtomicBoolean closed = new AtomicBoolean(false);
	private final InputStream inputStream;
	private final OutputStream outputStream;

	@Override
	public final void close() {
		// The flag is set before signalling, so a reader woken by signalClosed already sees the
		// buffer as closed.
		this.closed.set(true);
		signalClosed();
	}

	protected abstract void signalClosed();

	protected abstract boolean isEmpty();

	protected abstract void writeArray(byte[] data, int offset, int length);

	protected abstract void writeNext(int b);

	protected abstract void cleanupResources() throws IOException;

	protected abstract int getAvailableBytes();

	protected abstract int readArray(byte[] data, int offset, int maxLength) throws IOException;

	protected abstract int readNext() throws IOException;

	public AbstractStreamBuffer() {
		// The anonymous streams call the hooks only when used, so building them here, before any
		// subclass constructor body runs, reads no uninitialised subclass field.
		this.inputStream = createInputStream();
		this.outputStream = createOutputStream();
	}

	@Override
	@NotNull
	public final InputStream getInputStream() {
		return this.inputStream;
	}

	@Override
	@NotNull
	public final OutputStream getOutputStream() {
		return this.outputStream;
	}

	protected final boolean isClosed() {
		return this.closed.get();
	}

	private InputStream createInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				// While the buffer is open, or closed but still holding bytes, reading is
				// delegated and may block. Only closed and empty yields -1, and cleanup runs.
				if (!AbstractStreamBuffer.this.isClosed() || !AbstractStreamBuffer.this.isEmpty()) {
					return AbstractStreamBuffer.this.readNext();
				}
				AbstractStreamBuffer.this.cleanupResources();
				return -1;
			}

			@Override
			public int read(@NotNull byte[] b, int off, int len) throws IOException {
				// Array reads go straight to readArray with no closed check here, so the subclass
				// must return -1 itself at the end.
				return AbstractStreamBuffer.this.readArray(b, off, len);
			}

			@Override
			public int available() throws IOException {
				return AbstractStreamBuffer.this.getAvailableBytes();
			}

			@Override
			public void close() throws IOException {
				// Closing the reading side ends the whole buffer and frees its storage at once,
				// even if unread bytes remain.
				AbstractStreamBuffer.this.close();
				super.close();
				AbstractStreamBuffer.this.cleanupResources();
			}
		};
	}

	private OutputStream createOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Writing after either stream was closed fails with an IOException.
				if (AbstractStreamBuffer.this.isClosed()) {
					throw new IOException("StreamBuffer already closed!");
				}
				AbstractStreamBuffer.this.writeNext(b);
			}

			@Override
			public void write(@NotNull byte[] b, int off, int len) throws IOException {
				if (AbstractStreamBuffer.this.isClosed()) {
					throw new IOException("StreamBuffer already closed!");
				}
				AbstractStreamBuffer.this.writeArray(b, off, len);
			}

			@Override
			public void close() throws IOException {
				AbstractStreamBuffer.this.close();
				super.close();
			}
		};
	}
}
