// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data;

/** A value with a string form. */
public interface Data {
	String stringValue();
}
