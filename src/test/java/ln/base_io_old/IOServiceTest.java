/*
 * Exercises the IOService from IOService.get(). It covers saving and loading files, loading file:,
 * ln:/bundle/ and http: URIs, the messages for malformed ln: URIs, and copyStreams with its close
 * flags and progress listener. TrackedInput and TrackedOutput are in-memory streams whose close
 * only records the call. A test can therefore still read the output after closing and check which
 * streams were closed.
 */
package ln.base_io_old;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIData;
import ln.base_io_old.impl.jre.JREIOService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOServiceTest {
	private final IOService io = IOService.get();

	@TempDir
	File dir;

	@Test
	void serviceIsTheJREImplementationAndSavesAndLoadsFiles() throws IOException {
		assertInstanceOf(JREIOService.class, this.io);
		File file = new File(this.dir, "a.bin");
		// 0xFF is included to show that a byte outside the signed positive range comes back
		// unchanged.
		byte[] data = {1, 2, (byte) 0xFF};
		this.io.save(data, new FileURI(file));
		assertArrayEquals(data, this.io.load(file));
	}

	@Test
	void loadsFileHttpAndBundleURIs() throws Exception {
		// File.toURI writes the space as %20, so the load has to use the decoded path to find the
		// file.
		File file = new File(this.dir, "a b.txt");
		Files.writeString(file.toPath(), "spaced");
		assertEquals("spaced", text(this.io.load(URIData.parse(file.toURI().toString()))));

		// The path after /bundle names a resource that the test classpath must provide under
		// ln/base_io_old.
		assertEquals("bundled\n", text(this.io.load(URIData.parse("ln:/bundle/ln/base_io_old/bundle.txt"))));

		// Port 0 lets the system pick a free port, and the backlog of one connection on loopback
		// is enough for the single request.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					String first = request.readLine();
					// Header lines are read up to the blank line that ends the request.
					for (String header = first; header != null && !header.isEmpty(); header = request.readLine()) {
						// read the whole request before answering
					}
					// The HTTP/1.0 answer gives Content-Length 5, so the client knows the body is
					// exactly hello.
					socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes(StandardCharsets.US_ASCII));
					return first;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			assertEquals("hello", text(this.io.load(URIData.parse("http://127.0.0.1:" + server.getLocalPort() + "/path?q=a%20b"))));
			// The query must reach the server still percent-encoded. The timed get makes a server
			// that never saw a request fail the test instead of hanging it.
			assertEquals("GET /path?q=a%20b HTTP/1.1", requestLine.get(10, SECONDS));
		}
	}

	@Test
	void refusesMalformedLnURIs() {
		// Each pair holds a URI and its expected message. In the expected texts the authority and
		// the query follow the message words with no separator, for example "ln: authority
		// specified" plus "host".
		String[][] cases = {
				{"ln://host/bundle/x", "ln: authority specifiedhost"},
				{"ln:/", "ln: no subscheme specified"},
				{"ln:/other/x", "ln: unknown subscheme: other"},
				{"ln:/bundle/x?a=b", "ln:bundle: query specifieda=b"},
				{"ln:/bundle", "ln:bundle: no path specified"},
				{"ln:/bundle/missing.txt", "ln:bundle: resource not found: /missing.txt"}};
		for (String[] c : cases) {
			assertEquals(c[1], assertThrows(IOException.class, () -> this.io.load(URIData.parse(c[0]))).getMessage());
		}
	}

	@Test
	void copyStreamsWithAListenerCopiesEveryByteAndHonoursTheCloseFlags() throws IOException {
		// The source is filled with the bytes 0 to 99, so any reordering or loss shows in the
		// compare.
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		TrackedInput in = new TrackedInput(data);
		TrackedOutput out = new TrackedOutput();
		RecordingProgressListener steps = new RecordingProgressListener(25);
		// The flags false and true leave the input open and close the output, as the last two
		// asserts check.
		this.io.copyStreams(in, out, false, true, steps);
		assertArrayEquals(data, out.toByteArray());
		// Progress is counted per step, not as a running sum. With step size 25 and 100 bytes
		// there are four steps, and the last is {25, 100}.
		assertArrayEquals(new long[] {25, 100}, steps.last());
		assertFalse(in.closed);
		assertTrue(out.closed);
	}

	@Test
	void copyStreamsReportsTheLastShortStep() throws IOException {
		RecordingProgressListener steps = new RecordingProgressListener(16);
		this.io.copyStreams(new ByteArrayInputStream(new byte[100]), new ByteArrayOutputStream(), true, true, steps);
		// 100 bytes = 6 × 16 + 4, so there are seven steps, and the last short step carries 4.
		assertEquals(7, steps.steps.size());
		assertArrayEquals(new long[] {4, 100}, steps.last());
	}

	@Test
	void andCloseMethodsCloseWhatTheyAreGiven() throws IOException {
		byte[] data = {1, 2, 3};
		TrackedInput in = new TrackedInput(data);
		TrackedOutput out = new TrackedOutput();
		this.io.copyAndCloseStreams(in, out);
		assertTrue(in.closed && out.closed);

		TrackedInput loaded = new TrackedInput(data);
		assertArrayEquals(data, this.io.loadAndClose(loaded));
		assertTrue(loaded.closed);

		TrackedOutput saved = new TrackedOutput();
		this.io.saveAndClose(data, saved);
		assertArrayEquals(data, saved.toByteArray());
		assertTrue(saved.closed);
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * close only sets the flag, so the stream stays usable and its state can be checked
	 * afterwards.
	 */
	private static final class TrackedInput extends ByteArrayInputStream {
		boolean closed;

		TrackedInput(byte[] data) {
			super(data);
		}

		@Override
		public void close() {
			this.closed = true;
		}
	}

	private static final class TrackedOutput extends ByteArrayOutputStream {
		boolean closed;

		@Override
		public void close() {
			this.closed = true;
		}
	}
}
