// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.uri;

import java.net.URI;

import ln.base_data.text.CharBuffer;
import ln.base_data.text.Text;

/** The authority of a URI: host and port; NIL when the URI has none. */
public class URIAuthority {
	private final String rawAuthority;
	private final Text host;
	private final Integer port;

	URIAuthority(URI uri) {
		this.rawAuthority = uri.getRawAuthority();
		this.host = Text.safeValueOf(uri.getHost());
		this.port = uri.getPort();
	}

	public boolean isNIL() {
		return this.rawAuthority == null;
	}

	public Text getHost() {
		return this.host;
	}

	/** The port, -1 when absent. */
	public Integer getPort() {
		return this.port;
	}

	public CharBuffer urlEncoded(CharBuffer buffer) {
		return isNIL() ? buffer : buffer.append(this.rawAuthority);
	}
}
