// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.uri;

import java.io.File;

/** The URI of a file. */
public class FileURI extends URIData {
	public FileURI(File file) {
		super(file.toURI());
	}
}
