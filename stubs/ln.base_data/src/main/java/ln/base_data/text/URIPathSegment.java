// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.text;

/** One decoded segment of a URI path. */
public class URIPathSegment extends Text {
	public URIPathSegment(String value) {
		super(value);
	}
}
