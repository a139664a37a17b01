/*
 * Checked exception built from a byte code, a Data message, or another exception whose message
 * data and instance are passed to the parent.
 */
package ln.base_io_old.util;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.NotNull;

public class FileExecutionException extends LNCheckedException {

    private byte code;
    private Throwable cause;

    public FileExecutionException(byte code) {
        this.code = code;
    }

    public FileExecutionException(@NotNull Data data) {
        super(data);
    }

    public FileExecutionException(Exception e) {
        super(LNException.getMessageDataFrom(e), e);
        this.cause = e;
    }

    public FileExecutionException(@NotNull Data data, Throwable cause) {
        super(data);
        this.cause = cause;
    }


    /**
     * Returns this class's own field, so it is null when the exception was built from only a code
     * or only Data.
     */
    public Throwable getCause() {
        return cause;
    }
}
