// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_encode;

/** Bytes that are not valid in their encoding. */
public class DecodingException extends RuntimeException {
	public DecodingException(Throwable cause) {
		super(cause);
	}
}
