// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.uri;

import ln.base_data.text.URIPathSegment;

/** The sub-schemes of ln: URIs, named by their first path segment. */
public final class LNSchemeURIs {
	/** ln:/bundle/… names a resource of a module. */
	public static final URIPathSegment RESOURCE_IN_CLASSPATH = new URIPathSegment("bundle");

	private LNSchemeURIs() {
	}
}
