// Stand-in for the module ln.base_lang, which can't be had: only what ln.base_io_old calls.
package ln.base_lang;

import java.util.ServiceLoader;
import java.util.function.Supplier;

public final class VM {
	private VM() {
	}

	/** Returns the first provider that the loader yields; throws an Error naming the class when there is none. */
	public static <T> T getServiceThrowError(Class<T> serviceClass, Supplier<ServiceLoader<T>> loader) {
		return loader.get().findFirst().orElseThrow(() -> new Error("No implementation found for " + serviceClass.getName()));
	}
}
