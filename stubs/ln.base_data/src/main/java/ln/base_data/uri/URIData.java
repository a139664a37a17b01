// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.uri;

import java.net.URI;

import ln.base_data.text.Text;
import ln.base_data.text.URIScheme;

/** A parsed URI; the parts are decoded, absent ones are NIL. */
public class URIData {
	private final URIScheme scheme;
	private final URIAuthority authority;
	private final URIPath path;
	private final Text query;
	private final Text fragment;

	protected URIData(URI uri) {
		this.scheme = new URIScheme(uri.getScheme());
		this.authority = new URIAuthority(uri);
		this.path = new URIPath(uri.getRawPath());
		this.query = Text.safeValueOf(uri.getQuery());
		this.fragment = Text.safeValueOf(uri.getFragment());
	}

	/** Parses a URI such as {@code file:///tmp/a%20b.txt}; throws IllegalArgumentException for a malformed one. */
	public static URIData parse(String uri) {
		return new URIData(URI.create(uri));
	}

	public URIScheme getScheme() {
		return this.scheme;
	}

	public URIAuthority getAuthority() {
		return this.authority;
	}

	public URIPath getPath() {
		return this.path;
	}

	public Text getQuery() {
		return this.query;
	}

	public Text getFragment() {
		return this.fragment;
	}
}
