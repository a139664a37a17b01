/*
 * Checks how CharReader splits decoded bytes into lines. The LF reader ends a line at each LF, and
 * the CRLF reader ends one only at a CR LF pair. A malformed UTF-8 sequence ends in an
 * IOException. Each case wraps a byte array in a DefaultInputStream and collects lines through the
 * lines helper until hasMore turns false.
 */
package ln.base_io_old;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.CharBuffer;
import ln.base_encode.CharEncoding;

import org.junit.jupiter.api.Test;

class CharReaderTest {

	@Test
	void readersGiveEachLineInTurn() throws IOException {
		// The 0xFF byte decodes to a single character in Latin-1. The trailing LF closes the
		// second line and yields no empty third line.
		byte[] latin1 = "a\nb\u00FFc\n".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(List.of("a", "b\u00FFc"), lines(CharReader.createLFReader(input(latin1), CharEncoding.ISO_8859_1)));
		// There is no terminator after y, yet the last line is still returned.
		byte[] crlf = "x\r\ny".getBytes(StandardCharsets.UTF_8);
		assertEquals(List.of("x", "y"), lines(CharReader.createCRLFReader(input(crlf), CharEncoding.UTF_8)));
	}

	@Test
	void crlfReaderKeepsALoneCrOrLfInTheLine() throws IOException {
		// Only the CR LF pair splits, so the lone CR and the lone LF stay in the first line.
		byte[] bytes = "a\rb\nc\r\nd".getBytes(StandardCharsets.UTF_8);
		assertEquals(List.of("a\rb\nc", "d"), lines(CharReader.createCRLFReader(input(bytes), CharEncoding.UTF_8)));
	}

	@Test
	void malformedUtf8EndsInAnIOException() {
		// 0xC3 is a UTF-8 lead byte, and an LF follows it instead of a continuation byte.
		CharReader reader = CharReader.createLFReader(input(new byte[] {'a', (byte) 0xC3, '\n'}), CharEncoding.UTF_8);
		assertThrows(IOException.class, () -> reader.loadNextLine(new CharBuffer()));
	}

	private static DefaultInputStream input(byte[] bytes) {
		return new DefaultInputStream(new ByteArrayInputStream(bytes));
	}

	private static List<String> lines(CharReader reader) throws IOException {
		List<String> lines = new ArrayList<>();
		while (reader.hasMore()) {
			// Each line gets its own buffer, so the list holds exactly what one loadNextLine call
			// gave.
			CharBuffer line = new CharBuffer();
			reader.loadNextLine(line);
			lines.add(line.toString());
		}
		return lines;
	}
}
