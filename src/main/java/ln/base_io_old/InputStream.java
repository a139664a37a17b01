/*
 * Minimal byte source: hasNext tests for input, readByte takes one byte.
 */
package ln.base_io_old;

import java.io.IOException;

public interface InputStream {
	boolean hasNext() throws IOException;

	byte readByte() throws IOException;
}
