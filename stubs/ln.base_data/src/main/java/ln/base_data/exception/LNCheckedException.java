// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.exception;

import ln.base_data.Data;

/** A checked exception whose message is the string form of its data. */
public class LNCheckedException extends Exception {
	public LNCheckedException() {
	}

	public LNCheckedException(Data data) {
		super(data.stringValue());
	}

	public LNCheckedException(Data data, Throwable cause) {
		super(data.stringValue(), cause);
	}
}
