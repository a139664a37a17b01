// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.uri;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import ln.base_data.text.CharBuffer;
import ln.base_data.text.URIPathSegment;
import ln.base_encode.URIEncodings;

/** The path of a URI as decoded segments. */
public class URIPath {
	private final boolean absolute;
	private final URIPathSegment[] segments;

	URIPath(String rawPath) {
		String path = rawPath == null ? "" : rawPath;
		this.absolute = path.startsWith("/");
		String rest = this.absolute ? path.substring(1) : path;
		String[] raw = rest.isEmpty() ? new String[0] : rest.split("/", -1);
		this.segments = new URIPathSegment[raw.length];
		for (int i = 0; i < raw.length; i++) {
			// URLDecoder would turn '+' into a space, which is a plain character in a path
			this.segments[i] = new URIPathSegment(URLDecoder.decode(raw[i].replace("+", "%2B"), StandardCharsets.UTF_8));
		}
	}

	public int getSegmentCount() {
		return this.segments.length;
	}

	public URIPathSegment getSegment(int index) {
		return this.segments[index];
	}

	/** Appends the percent-encoded path. */
	public CharBuffer urlEncoded(CharBuffer buffer) {
		for (int i = 0; i < this.segments.length; i++) {
			if (i > 0 || this.absolute) {
				buffer.append('/');
			}
			buffer.append(URIEncodings.encode(URIEncodings.URIPart.PATH_SEGMENT, this.segments[i]));
		}
		return buffer;
	}

	/** The decoded path. */
	public String stringValue() {
		return (this.absolute ? "/" : "") + String.join("/", this.segments);
	}
}
