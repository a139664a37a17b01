/*
 * JarInputStream whose close() does nothing, so passing it to code that closes streams keeps the
 * source open; only reallyClose() closes it.
 */
package ln.base_io_old;

import java.io.IOException;
import java.util.jar.JarInputStream;

public class WontCloseJarInputStream extends JarInputStream {
	public WontCloseJarInputStream(java.io.InputStream in) throws IOException {
		super(in);
	}

	@Override
	public void close() {
	}

	public void reallyClose() throws IOException {
		super.close();
	}
}
