package ln.base_io_old;

import java.io.IOException;

/**
 * Adapts a java.io.InputStream with a one-byte lookahead, so hasNext can peek without losing the
 * byte.
 */
public class DefaultInputStream implements InputStream {
	// raw value of read(), so that the byte 0xFF is not taken for the end of the stream
	private Integer nextByte = null;
	private final java.io.InputStream stream;

	public DefaultInputStream(java.io.InputStream stream) {
		this.stream = stream;
	}

	@Override
	public byte readByte() throws IOException {
		if (hasNext()) {
			byte b = (byte) this.nextByte.intValue();
			this.nextByte = null;
			return b;
		}
		// At the end of the stream this returns the byte -1, which equals 0xFF, so callers check
		// hasNext first.
		return (byte) -1;
	}

	@Override
	public boolean hasNext() throws IOException {
		if (this.nextByte == null) {
			// May block until a byte is available.
			this.nextByte = this.stream.read();
		}
		return this.nextByte != -1;
	}
}
