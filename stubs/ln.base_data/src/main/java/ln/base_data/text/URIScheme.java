// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.text;

/** The scheme of a URI, such as "file" or "ln". */
public class URIScheme extends Text {
	public static final URIScheme LN = new URIScheme("ln");

	public URIScheme(String value) {
		super(value);
	}
}
