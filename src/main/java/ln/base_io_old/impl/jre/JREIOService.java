/*
 * Loads and saves whole byte arrays by copying between streams, files and URIs resolved to URLs.
 * All stream copies funnel into copyChannels, which moves data through one direct buffer and
 * reports progress to an optional listener in batches of its step size. The load and save helpers
 * always close both ends, whether the copy succeeds or throws. File creation and deletion are
 * passed on unchanged to FileSupport.
 */
package ln.base_io_old.impl.jre;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIData;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.IOProgressListener;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;

import org.jetbrains.annotations.Nullable;

/** A JRE implementation of the {@link IOService}. */
public class JREIOService implements IOService {

    @Override
    public byte[] load(URIData uri) throws IOException {
        // The URL comes from JREURLResolver; loadAndClose closes the opened stream after reading
        // all of it.
        return loadAndClose(JREURLResolver.resolve(uri).openStream());
    }

    @Override
    public byte[] load(File file) throws IOException {
        return loadAndClose(new FileInputStream(file));
    }

    @Override
    public byte[] loadAndClose(InputStream inputStream) throws IOException {
        var out = new ByteArrayOutputStream();
        copyAndCloseStreams(inputStream, out);
        return out.toByteArray();
    }

    @Override
    public void save(byte[] data, FileURI uri) throws IOException {
        // Only the URI path is used to name the local file; it is written in full, then closed.
        saveAndClose(data, new FileOutputStream(new File(uri.getPath().stringValue())));
    }

    @Override
    public void saveAndClose(byte[] data, OutputStream outputStream) throws IOException {
        copyAndCloseStreams(new ByteArrayInputStream(data), outputStream);
    }

    @Override
    public void copyAndCloseStreams(InputStream in, OutputStream out) throws IOException {
        copyStreams(in, out, true, true, null);
    }

    @Override
    public void copyStreams(
            InputStream in,
            OutputStream out,
            boolean closeIn,
            boolean closeOut,
            @Nullable IOProgressListener progressListener)
            throws IOException {
        try {
            // The channel wrappers are told not to close anything; closing is done below on the
            // original streams, according to this method's own flags.
            copyChannels(
                    Channels.newChannel(in),
                    Channels.newChannel(out),
                    false,
                    false,
                    progressListener);
        } finally {
            // The nested finally makes sure the output stream is still closed when closing the
            // input stream throws.
            try {
                if (closeIn) {
                    in.close();
                }
            } finally {
                if (closeOut) {
                    out.close();
                }
            }
        }
    }

    @Override
    public void copyChannels(
            ReadableByteChannel in,
            WritableByteChannel out,
            boolean closeIn,
            boolean closeOut,
            @Nullable IOProgressListener progressListener)
            throws IOException {
        try {
            // The buffer is at most 16384 bytes; a listener shrinks it to its own step size, and a
            // step size of zero or less becomes 1.
            var stepSize = 16384;
            if (progressListener != null) {
                stepSize =
                        Math.min(
                                stepSize,
                                progressListener.getStepSize() <= 0
                                        ? 1
                                        : progressListener.getStepSize());
            }

            var buffer = ByteBuffer.allocateDirect(stepSize);
            var total = 0L;
            var current = 0L;
            // Each pass reads more, writes what the channel accepts, and compacts so unwritten
            // bytes stay at the buffer start for the next pass.
            while (in.read(buffer) != -1) {
                buffer.flip();
                var amount = out.write(buffer);
                buffer.compact();
                total += amount;
                if (progressListener != null) {
                    // Progress is batched: bytes accumulate in total until at least one step has
                    // been written, then one call reports the batch and the running sum.
                    if (total < stepSize) {
                        continue;
                    }
                    current += total;
                    progressListener.progressMade(total, current);
                    total = 0L;
                }
            }
            if (progressListener != null && total > 0) {
                current += total;
                progressListener.progressMade(total, current);
            }

            // After end of input some bytes may still sit unwritten in the buffer; they are
            // drained here, each write reported on its own.
            buffer.flip();
            while (buffer.hasRemaining()) {
                var amount = out.write(buffer);
                if (progressListener != null) {
                    current += amount;
                    progressListener.progressMade(amount, current);
                }
            }

        } finally {
            try {
                if (closeIn) {
                    in.close();
                }
            } finally {
                if (closeOut) {
                    out.close();
                }
            }
        }
    }

    @Override
    public void createFileWithParentStructure(File file) throws IOException {
        FileSupport.createFileWithParentStructure(file);
    }

    @Override
    public void deleteFile(File file) throws FileNotDeletedException {
        FileSupport.deleteFile(file);
    }
}
