// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_encode;

import java.nio.charset.StandardCharsets;

import ln.base_data.text.Text;

/** Percent-encoding of the parts of a URI (RFC 3986). */
public final class URIEncodings {
	private static final String UNRESERVED_AND_SUB_DELIMS = "-._~!$&'()*+,;=";

	public enum URIPart {
		PATH_SEGMENT(":@"),
		QUERY(":@/?"),
		FRAGMENT(":@/?");

		private final String allowed;

		URIPart(String allowedBeside) {
			this.allowed = UNRESERVED_AND_SUB_DELIMS + allowedBeside;
		}
	}

	private URIEncodings() {
	}

	/** Percent-encodes the UTF-8 bytes of each character that the part does not allow. */
	public static Text encode(URIPart part, Text text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.stringValue().getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xFF);
			if (c < 0x80 && (Character.isLetterOrDigit(c) || part.allowed.indexOf(c) >= 0)) {
				out.append(c);
			} else {
				out.append('%').append(String.format("%02X", b & 0xFF));
			}
		}
		return Text.safeValueOf(out.toString());
	}
}
