// Stand-in for the module ln.base_lang, which can't be had: only what ln.base_io_old calls.
package ln.base_lang;

/** A service that is looked up through {@link VM}. */
public interface VMService {
}
