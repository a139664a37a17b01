/*
 * Byte storage for the stream buffers: writes report how much fit the capacity, reads drain stored
 * bytes.
 */
package ln.base_io_old.buffer;

import java.io.IOException;

public interface Buffer {
	void destroy() throws IOException;

	int getAvailableBytes();

	int getMaximumCapacity();

	boolean isEmpty();

	boolean isFull();

	int read();

	int read(byte[] data, int offset, int maxLength);

	boolean write(int b);

	int write(byte[] data, int offset, int length);
}
