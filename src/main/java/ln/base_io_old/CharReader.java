/*
 * Reads text line by line from a byte source. A loader collects raw bytes up to a line separator,
 * decodes them with the given encoding and appends the text to the caller's CharBuffer. The
 * constructor picks the loader once: a single-byte matcher for one-character separators such as
 * LF, and a sequence matcher for longer ones such as CRLF. The separator is consumed but never
 * appended. hasMore asks the same shared input whether bytes remain, which is how a caller knows
 * when to stop calling loadNextLine.
 */
package ln.base_io_old;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ln.base_data.text.CharBuffer;
import ln.base_encode.CharEncoding;
import ln.base_encode.DecodingException;

public final class CharReader {
	private final InputStream input;
	private final LineLoader loader;

	public static CharReader createLFReader(InputStream input, CharEncoding encoding) {
		return new CharReader(input, encoding, "\n");
	}

	public static CharReader createCRLFReader(InputStream input, CharEncoding encoding) {
		return new CharReader(input, encoding, "\r\n");
	}

	public CharReader(InputStream input, CharEncoding encoding, String lineBreakSeq) {
		// The separator length is counted in characters, and a one-character separator is matched
		// as its first encoded byte.
		this.loader = lineBreakSeq.length() == 1 ? new SingleByteLineLoader(lineBreakSeq.getBytes()[0], input, encoding) : new SequenceLineLoader(lineBreakSeq, input, encoding);
		this.input = input;
	}

	/**
	 * Reads one line from the shared input and appends its decoded text without the separator;
	 * decoding failures surface as IOException.
	 */
	private interface LineLoader {
		void loadNextLine(CharBuffer charBuffer) throws IOException;
	}

	private static class SingleByteLineLoader implements LineLoader {
		private final CharEncoding encoding;
		private final InputStream input;
		private final byte newLineByte;

		private SingleByteLineLoader(byte newLineByte, InputStream in, CharEncoding encoding) {
			this.newLineByte = newLineByte;
			this.input = in;
			this.encoding = encoding;
		}

		@Override
		public void loadNextLine(CharBuffer buffer) throws IOException {
			ByteArrayOutputStream lineBuf = new ByteArrayOutputStream();
			// Stops at the first separator byte or at end of input. If the input is already
			// exhausted, an empty byte array is decoded and appended.
			while (this.input.hasNext()) {
				byte nextByte = this.input.readByte();
				if (nextByte == this.newLineByte) {
					break;
				} else {
					lineBuf.write(nextByte);
				}
			}
			try {
				buffer.append(this.encoding.decode(lineBuf.toByteArray()));
			} catch (DecodingException e) {
				throw new IOException(e);
			}
		}
	}

	private static class SequenceLineLoader implements LineLoader {
		private final CharEncoding encoding;
		private final InputStream input;
		private final byte[] sequence;

		private SequenceLineLoader(String sequence, InputStream in, CharEncoding encoding) {
			this.encoding = encoding;
			this.sequence = sequence.getBytes();
			this.input = in;
		}

		@Override
		public void loadNextLine(CharBuffer buffer) throws IOException {
			ByteArrayOutputStream lineBuf = new ByteArrayOutputStream();
			byte[] buf = new byte[this.sequence.length];
			int step = 0;
			while (this.input.hasNext()) {
				byte next = this.input.readByte();
				// With separator CR LF and input "a CR CR b CR LF": the second CR breaks the
				// partial match, so the first CR goes to the line and matching restarts at the
				// second CR. b then flushes that CR too, and the final CR LF ends the line "a CR
				// CR b".
				if (next == this.sequence[step]) {
					buf[step] = next;
					step++;
					if (step == this.sequence.length) {
						break;
					}
				} else {
					// the partially matched separator bytes belong to the line
					for (int i = 0; i < step; i++) {
						lineBuf.write(buf[i]);
					}
					step = 0;
					if (next == this.sequence[0]) {
						buf[step++] = next;
					} else {
						lineBuf.write(next);
					}
				}
			}
			if (step < this.sequence.length) {
				// the stream ended within a partial separator: its bytes belong to the line
				lineBuf.write(buf, 0, step);
			}
			try {
				buffer.append(this.encoding.decode(lineBuf.toByteArray()));
			} catch (DecodingException e) {
				throw new IOException(e);
			}
		}
	}

	public void loadNextLine(CharBuffer buffer) throws IOException {
		this.loader.loadNextLine(buffer);
	}

	/**
	 * After a line that ends exactly at a trailing separator, no bytes remain, so this returns
	 * false and no empty last line is reported.
	 */
	public boolean hasMore() throws IOException {
		return this.input.hasNext();
	}
}
