/*
 * In-memory Buffer over a queue of boxed bytes, read back in the order written. A capacity of -1
 * means unbounded; otherwise writes stop once the queue holds capacity bytes. destroy only clears
 * the queue.
 */
package ln.base_io_old.buffer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class QueueBuffer implements Buffer {
	/**
	 * -1 means unbounded; getMaximumCapacity then reports Integer.MAX_VALUE.
	 */
	private final int capacity;
	private final Queue<Byte> queue = new LinkedList<>();

	public QueueBuffer() {
		this(-1);
	}

	public QueueBuffer(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public int getMaximumCapacity() {
		return this.capacity == -1 ? Integer.MAX_VALUE : this.capacity;
	}

	@Override
	public int getAvailableBytes() {
		return this.queue.size();
	}

	@Override
	public int read() {
		// Masking turns byte -1 into 255, so data is never read as end of stream. Queue.remove
		// throws NoSuchElementException when the queue is empty.
		return this.queue.remove() & 255;
	}

	@Override
	public int read(byte[] data, int offset, int maxLength) {
		int maxRead = Math.min(maxLength, this.queue.size());
		for (int i = 0; i < maxRead; i++) {
			data[i + offset] = this.queue.remove();
		}
		return maxRead;
	}

	@Override
	public boolean write(int b) {
		return !isFull() && this.queue.add((byte) b);
	}

	@Override
	public int write(byte[] data, int offset, int length) {
		for (int i = 0; i < length; i++) {
			// Stops at capacity and returns the count stored: with capacity 4 holding 3, writing 5
			// bytes stores 1 and returns 1.
			if (this.capacity < 0 || this.queue.size() < this.capacity) {
				this.queue.add(data[offset + i]);
			} else {
				return i;
			}
		}
		return length;
	}

	@Override
	public boolean isEmpty() {
		return this.queue.isEmpty();
	}

	@Override
	public boolean isFull() {
		// With capacity -1 the size never equals it, so an unbounded queue is never full.
		return this.queue.size() == this.capacity;
	}

	@Override
	public void destroy() throws IOException {
		this.queue.clear();
	}
}
