/*
 * Service contract for copying streams and channels, creating and deleting files, and loading or
 * saving whole byte contents. get() asks VM for the implementation and passes a supplier that
 * finds it through ServiceLoader, using this interface's class loader. The module declaration
 * registers JREIOService as the provider.
 */
package ln.base_io_old;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ServiceLoader;

import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIData;
import ln.base_lang.VM;
import ln.base_lang.VMService;

import org.jetbrains.annotations.Nullable;

public interface IOService extends VMService {
	void copyAndCloseStreams(java.io.InputStream input, OutputStream output) throws IOException;

	/**
	 * Each closeInput and closeOutput flag decides whether that end is closed after copying; the
	 * listener may be null.
	 */
	void copyChannels(ReadableByteChannel input, WritableByteChannel output, boolean closeInput, boolean closeOutput, @Nullable IOProgressListener listener) throws IOException;

	void copyStreams(java.io.InputStream input, OutputStream output, boolean closeInput, boolean closeOutput, @Nullable IOProgressListener listener) throws IOException;

	void createFileWithParentStructure(File file) throws IOException;

	void deleteFile(File file) throws FileNotDeletedException;

	byte[] load(File file) throws IOException;

	byte[] load(URIData uri) throws IOException;

	byte[] loadAndClose(java.io.InputStream input) throws IOException;

	void save(byte[] data, FileURI uri) throws IOException;

	void saveAndClose(byte[] data, OutputStream output) throws IOException;

	/**
	 * Lookup and loading go through VM.getServiceThrowError, as its name states, an error is
	 * raised when no implementation is found.
	 */
	static IOService get() {
		return VM.getServiceThrowError(IOService.class, () -> ServiceLoader.load(IOService.class, IOService.class.getClassLoader()));
	}
}
