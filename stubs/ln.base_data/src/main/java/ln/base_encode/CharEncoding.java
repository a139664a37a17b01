// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_encode;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** A character encoding that refuses malformed input. */
public final class CharEncoding {
	public static final CharEncoding UTF_8 = new CharEncoding(StandardCharsets.UTF_8);
	public static final CharEncoding ISO_8859_1 = new CharEncoding(StandardCharsets.ISO_8859_1);

	private final Charset charset;

	private CharEncoding(Charset charset) {
		this.charset = charset;
	}

	/** @throws DecodingException when the bytes are malformed or unmappable */
	public String decode(byte[] bytes) {
		try {
			return this.charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes))
					.toString();
		} catch (CharacterCodingException e) {
			throw new DecodingException(e);
		}
	}
}
