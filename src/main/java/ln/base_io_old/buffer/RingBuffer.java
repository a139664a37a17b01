/*
 * Stores bytes in a fixed-size circular array that is never resized, and reports how many single
 * or bulk reads and writes it managed. Only the write index and the count of unread bytes are
 * stored; the read index is derived from them on each call. Writes fill the free space, wrapping
 * at the array end. Reads consume the oldest bytes first.
 */
package ln.base_io_old.buffer;

import java.io.IOException;

/** A ring buffer implementation of {@link Buffer}. */
public class RingBuffer implements Buffer {
    /**
     * Read from a system property once at class load; without it the fallback is 8388608 bytes,
     * that is 8 MiB.
     */
    private static final int DEFAULT_CAPACITY = Integer.getInteger("base.io.ring_buffer.default_capacity", 8388608);
    /**
     * Its length is the fixed capacity; a zero-length array makes the buffer empty and full at
     * once.
     */
    private final byte[] buffer;
    private int writePos = 0;
    /**
     * Number of unread bytes, between zero and the capacity; the read index is always writePos
     * minus this value, modulo the capacity.
     */
    private int available = 0;

    /**
     * Constructor.
     *
     * @param initialCapacity the capacity
     */
    public RingBuffer(int initialCapacity) {
        this.buffer = new byte[initialCapacity];
    }

    /**
     * Factory method, that creates a default ring buffer. The capacity is determined by {@code
     * base.io.ring_buffer.default_capacity} system property.
     *
     * @return the new ring buffer
     */
    public static RingBuffer createDefault() {
        return new RingBuffer(DEFAULT_CAPACITY);
    }

    @Override
    public int getMaximumCapacity() {
        return buffer.length;
    }

    @Override
    public int getAvailableBytes() {
        return available;
    }

    @Override
    public int read() {
        if (isEmpty()) {
            throw new IllegalStateException("No data available");
        }

        // Decrementing available afterwards is what moves the read index forward one byte, since
        // it is derived rather than stored.
        var position = readPosition();
        var b = buffer[position];
        available--;
        return b & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        if (isEmpty()) {
            return 0;
        }
        var position = readPosition();

        var read = 0;
        // The unread data wraps past the array end, so the run up to the end is copied first.
        // Example: capacity 8, writePos 2, available 5 gives position 5; reading 4 copies indices
        // 5 to 7, then 1 byte from index 0.
        if (writePos <= position) {
            read = Math.min(length, buffer.length - position);
            System.arraycopy(buffer, position, bytes, offset, read);
            available -= read;
            position = readPosition();
        }
        var read2 = Math.min(length - read, available);
        System.arraycopy(buffer, position, bytes, offset + read, read2);
        available -= read2;

        return read + read2;
    }

    @Override
    public boolean write(int b) {
        if (isFull()) {
            return false;
        }

        buffer[writePos] = (byte) b;
        available++;

        writePos++;
        if (writePos == buffer.length) {
            writePos = 0;
        }

        return true;
    }

    @Override
    public int write(byte[] bytes, int offset, int length) {
        if (isFull()) {
            return 0;
        }
        var position = readPosition();

        var toWrite = 0;
        // Free space starts at writePos and runs to the array end, so that run is filled first.
        // Example: capacity 8, read index 3, writePos 6, length 5 fills indices 6 and 7, then
        // wraps writePos to 0.
        if (position <= writePos) {
            // write in the [write, end] range
            toWrite = Math.min(length, buffer.length - writePos);
            System.arraycopy(bytes, offset, buffer, writePos, toWrite);

            writePos += toWrite;
            assert buffer.length >= writePos;
            if (writePos == buffer.length) {
                writePos = 0;
            }
        }

        // Fills from writePos up to the read index; if the first run did not wrap, position minus
        // writePos is negative and the clamp makes this zero.
        var toWrite2 = Math.max(0, Math.min(length - toWrite, position - writePos));
        System.arraycopy(bytes, offset + toWrite, buffer, writePos, toWrite2);
        writePos += toWrite2;

        int result = toWrite + toWrite2;
        available += result;

        return result;
    }

    @Override
    public boolean isEmpty() {
        return available == 0;
    }

    @Override
    public boolean isFull() {
        return available == buffer.length;
    }

    @Override
    public void destroy() throws IOException {
        // nothing
    }

    private int readPosition() {
        // Example: capacity 8, writePos 2, available 5 gives minus 3, corrected to index 5.
        var position = writePos - available;
        if (position < 0) {
            position += buffer.length;
        }
        return position;
    }
}
