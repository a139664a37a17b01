/*
 * Stream buffer built from two Buffers under one lock. Readers always take bytes from first.
 * Writers fill first while second is empty; once first refuses a byte, writes go to second until
 * it has drained. This keeps every byte in first older than every byte in second. Reads move
 * second's contents into first as room allows. The notEmpty condition wakes a waiting reader after
 * each write and on close.
 */
package ln.base_io_old.buffer;

import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class DoubleBufferedStreamBuffer extends AbstractStreamBuffer {
	/**
	 * Holds the oldest bytes; every read starts here.
	 */
	private final Buffer first;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition notEmpty = this.lock.newCondition();
	/**
	 * Overflow store: receives writes once first refuses one, and keeps receiving them while it
	 * holds data.
	 */
	private final Buffer second;

	public DoubleBufferedStreamBuffer(@NotNull Buffer first, @NotNull Buffer second) {
		this.first = first;
		this.second = second;
	}

	@Override
	protected boolean isEmpty() {
		return this.first.isEmpty() && this.second.isEmpty();
	}

	@Override
	protected int getAvailableBytes() {
		return this.first.getAvailableBytes() + this.second.getAvailableBytes();
	}

	@Override
	protected int readNext() throws IOException {
		this.lock.lock();
		try {
			if (this.first.isEmpty()) {
				if (this.second.isEmpty()) {
					try {
						if (isClosed()) {
							return -1;
						}
						// Waiting on first alone is enough: both buffers were empty here, so new
						// writes land in first unless it is full, and then it is not empty either.
						while (this.first.isEmpty() && !isClosed()) {
							this.notEmpty.await();
						}
						// -1 only when closed with nothing left; a close with bytes already in
						// first still lets this read return them.
						if (this.first.isEmpty() && isClosed()) {
							return -1;
						}
						return this.first.read();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				// Refills first from second, so the byte returned next is the oldest one.
				moveSecondToFirst();
				return this.first.read();
			}
			return this.first.read();
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	protected int readArray(byte[] data, int offset, int maxLength) throws IOException {
		this.lock.lock();
		try {
			if (this.first.isEmpty() && this.second.isEmpty()) {
				try {
					if (isClosed()) {
						return -1;
					}
					while (this.first.isEmpty() && !isClosed()) {
						this.notEmpty.await();
					}
					if (this.first.isEmpty() && isClosed()) {
						return -1;
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			// Reads first, then tops up straight from second and moves the rest of second into
			// first. With 3 bytes in first, 5 in second and maxLength 6: 3 come from first, 3 from
			// second, and the last 2 move into first.
			int i = this.first.read(data, offset, maxLength);
			if (!this.second.isEmpty()) {
				i += this.second.read(data, offset + i, maxLength - i);
				moveSecondToFirst();
			}
			return i;
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	protected void writeNext(int b) {
		this.lock.lock();
		try {
			boolean added = false;
			// Writing to first only while second is empty keeps the stored bytes in order.
			if (this.second.isEmpty()) {
				added = this.first.write(b);
			}
			if (!added) {
				added = this.second.write(b);
			}
			assert added : "Could not write value";
			// Wakes one reader blocked in readNext or readArray.
			this.notEmpty.signal();
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	protected void writeArray(byte[] data, int offset, int length) {
		this.lock.lock();
		try {
			int added = 0;
			if (this.second.isEmpty()) {
				added = this.first.write(data, offset, length);
			}
			if (added < length) {
				added += this.second.write(data, offset + added, length - added);
			}
			assert added == length;
			this.notEmpty.signal();
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	protected void signalClosed() {
		// The lock is taken because Condition.signal requires holding it.
		this.lock.lock();
		try {
			this.notEmpty.signal();
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	protected void cleanupResources() throws IOException {
		try {
			// The finally block makes second get destroyed even if destroying first throws.
			this.first.destroy();
		} finally {
			this.second.destroy();
		}
	}

	private void moveSecondToFirst() {
		// Copies in chunks of at most 8192 bytes, each bounded by first's free room, until first
		// is full or second is empty. If first has a capacity of 10000 and is empty while second
		// holds 20000 bytes, chunks of 8192 and 1808 are copied. The caller holds the lock.
		byte[] buffer = new byte[8192];
		while (true) {
			if (this.first.isFull() || this.second.isEmpty()) {
				return;
			}
			int capacity = this.first.getMaximumCapacity() - this.first.getAvailableBytes();
			int next = Math.min(capacity, buffer.length);
			int read = this.second.read(buffer, 0, next);
			int written = this.first.write(buffer, 0, read);
			assert written == read;
		}
	}
}
