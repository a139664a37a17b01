import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import ln.base_data.text.CharBuffer;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIData;
import ln.base_encode.CharEncoding;
import ln.base_io_old.CharReader;
import ln.base_io_old.DefaultInputStream;
import ln.base_io_old.IOService;

/** Saves a few lines to a file in the given folder, loads them back by URI and prints them line by line. */
public class Example {
	public static void main(String[] args) throws Exception {
		File file = new File(args[0], "lines.txt");
		IOService io = IOService.get();
		io.save("first line\nsecond line\nthird line\n".getBytes(StandardCharsets.UTF_8), new FileURI(file));

		byte[] loaded = io.load(URIData.parse(file.toURI().toString()));
		CharReader reader = CharReader.createLFReader(new DefaultInputStream(new ByteArrayInputStream(loaded)), CharEncoding.UTF_8);
		while (reader.hasMore()) {
			CharBuffer line = new CharBuffer();
			reader.loadNextLine(line);
			System.out.println(line);
		}
	}
}
