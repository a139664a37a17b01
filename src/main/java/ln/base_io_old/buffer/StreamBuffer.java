package ln.base_io_old.buffer;

import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/** A buffer, which can convert itself to {@link OutputStream} and {@link InputStream}. */
public interface StreamBuffer {

    /**
     * Constructs new input stream for the buffer. The stream can be used to read the buffer's data.
     *
     * @return the new stream
     */
    @NotNull InputStream getInputStream();

    /**
     * Constructs new output stream for the buffer. The stream can be used to write the buffer's
     * data.
     *
     * @return the new stream
     */
    @NotNull OutputStream getOutputStream();

    /** Closes the buffer. */
    void close();
}
