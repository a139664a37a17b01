/*
 * Tests RingBuffer, QueueBuffer and FileBuffer through the shared Buffer contract. It also tests
 * DoubleBufferedStreamBuffer, which joins a first buffer and an overflow buffer into a pipe with
 * an output stream and an input stream. The cases cover order, wrap-around, the full and empty
 * limits, passing data between threads, closing, and a reader that must keep waiting after a write
 * of no bytes.
 */
package ln.base_io_old.buffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferTest {
	@TempDir
	File dir;

	@Test
	void buffersGiveBackWhatWasWrittenInOrder() throws IOException {
		assertGivesBack(new RingBuffer(64));
		assertGivesBack(new QueueBuffer());
		FileBuffer fileBuffer = fileBuffer();
		assertGivesBack(fileBuffer);
		// destroy must remove the backing file, leaving the temp folder empty.
		fileBuffer.destroy();
		assertEquals(0, this.dir.list().length);
	}

	@Test
	void ringBufferWrapsAroundAndRefusesWhenFullOrEmpty() {
		RingBuffer ring = new RingBuffer(4);
		// Trace for capacity 4: write 1,2,3, then read 1,2, leaving 3. Writing 4,5,6 wraps around
		// and fills all four slots. Further writes are refused, with false and 0, and the full
		// read gives 3,4,5,6.
		assertEquals(3, ring.write(new byte[] {1, 2, 3}, 0, 3));
		byte[] read = new byte[4];
		assertEquals(2, ring.read(read, 0, 2));
		assertEquals(3, ring.write(new byte[] {4, 5, 6}, 0, 3));
		assertTrue(ring.isFull());
		assertFalse(ring.write(7));
		assertEquals(0, ring.write(new byte[] {7}, 0, 1));
		assertEquals(4, ring.read(read, 0, 4));
		assertArrayEquals(new byte[] {3, 4, 5, 6}, read);
		// Reading a single byte from an empty ring throws instead of returning a marker value.
		assertThrows(IllegalStateException.class, ring::read);
	}

	@Test
	void queueBufferStopsAtItsCapacity() {
		QueueBuffer queue = new QueueBuffer(2);
		// With capacity 2 only two of the three bytes are taken, and the count says so.
		assertEquals(2, queue.write(new byte[] {1, 2, 3}, 0, 3));
		assertTrue(queue.isFull());
		assertFalse(queue.write(4));
	}

	@Test
	void pipeGivesEveryByteInOrderToAnotherThread() throws Exception {
		// A 16-byte ring backed by a file buffer must carry 10000 bytes, written in 100-byte
		// chunks from another thread. The i*31 pattern keeps neighbouring bytes different.
		DoubleBufferedStreamBuffer pipe = new DoubleBufferedStreamBuffer(new RingBuffer(16), fileBuffer());
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		CompletableFuture<Void> writer = CompletableFuture.runAsync(() -> {
			try (OutputStream out = pipe.getOutputStream()) {
				for (int i = 0; i < data.length; i += 100) {
					out.write(data, i, 100);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		try (InputStream in = pipe.getInputStream()) {
			// readAllBytes returns only after the writer's try block closes the output. Reading
			// after that gives -1.
			assertArrayEquals(data, in.readAllBytes());
			assertEquals(-1, in.read());
		}
		writer.get();
	}

	@Test
	void pipeMovesOverflowBackToTheFirstBufferAndRefusesWritesAfterClose() throws IOException {
		RingBuffer first = new RingBuffer(4);
		DoubleBufferedStreamBuffer pipe = new DoubleBufferedStreamBuffer(first, new QueueBuffer());
		OutputStream out = pipe.getOutputStream();
		// Six bytes go into a four-byte first buffer, so two spill into the queue.
		out.write(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
		InputStream in = pipe.getInputStream();
		for (int i = 1; i <= 5; i++) {
			assertEquals(i, in.read());
		}
		// After five reads the sixth byte has moved back from the overflow buffer into the first
		// one.
		assertEquals(1, first.getAvailableBytes());
		out.close();
		assertEquals(6, in.read());
		assertEquals(-1, in.read());
		assertThrows(IOException.class, () -> out.write(7));
	}

	@Test
	void pipeReaderWaitsOnWhenAWriteBringsNoBytes() throws Exception {
		for (boolean array : new boolean[] {false, true}) {
			DoubleBufferedStreamBuffer pipe = new DoubleBufferedStreamBuffer(new RingBuffer(4), new QueueBuffer());
			byte[] read = new byte[4];
			FutureTask<Integer> reader = new FutureTask<>(() -> array ? pipe.getInputStream().read(read, 0, 4) : pipe.getInputStream().read());
			Thread thread = new Thread(reader);
			thread.start();
			// The loop spins until the reader thread blocks, so the empty write happens while it
			// waits.
			while (thread.getState() != Thread.State.WAITING) {
				Thread.yield();
			}
			pipe.getOutputStream().write(new byte[0]);
			// A write of no bytes must not make the read return, so the timed get is expected to
			// time out.
			assertThrows(TimeoutException.class, () -> reader.get(200, TimeUnit.MILLISECONDS));
			pipe.getOutputStream().write(42);
			// The array read returns the count 1, while the single-byte read returns the byte 42
			// itself.
			assertEquals(array ? 1 : 42, reader.get(10, TimeUnit.SECONDS));
		}
	}

	private FileBuffer fileBuffer() throws IOException {
		File file = File.createTempFile("buffer", null, this.dir);
		// The supplier hands back a file already made in the temp folder, so destroy can be
		// checked against that folder.
		return FileBuffer.createFileBuffer(() -> file);
	}

	private static void assertGivesBack(Buffer buffer) {
		byte[] data = "hello buffer".getBytes();
		assertEquals(data.length, buffer.write(data, 0, data.length));
		assertTrue(buffer.write('!'));
		byte[] read = new byte[data.length];
		assertEquals(data.length, buffer.read(read, 0, read.length));
		assertArrayEquals(data, read);
		assertEquals('!', buffer.read());
		assertTrue(buffer.isEmpty());
	}
}
