// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class LNException extends RuntimeException {
	/** The exception's message as data, NIL when it has none. */
	public static Data getMessageDataFrom(Exception e) {
		return Text.safeValueOf(e.getMessage());
	}
}
