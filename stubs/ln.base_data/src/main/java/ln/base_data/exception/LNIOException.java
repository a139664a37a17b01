// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.exception;

import java.io.IOException;

import ln.base_data.Data;

/** An IOException whose message is the string form of its data. */
public class LNIOException extends IOException {
	public LNIOException(Data data) {
		super(data.stringValue());
	}
}
