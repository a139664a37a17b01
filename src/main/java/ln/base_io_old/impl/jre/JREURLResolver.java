/*
 * Turns a URIData into a java.net.URL so the JRE can open it. Any URI with the ln scheme is handed
 * to a classpath resource lookup, and only its first path segment is recognised as a subscheme.
 * Every other URI is rebuilt from its scheme, host and port, with its path, query and fragment
 * URL-encoded into the file part. Bad ln URIs are reported as IOException.
 */
package ln.base_io_old.impl.jre;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import ln.base_data.text.CharBuffer;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.URIScheme;
import ln.base_data.uri.LNSchemeURIs;
import ln.base_data.uri.URIData;
import ln.base_data.uri.URIPath;
import ln.base_encode.URIEncodings;

/** Allows to resolve {@link URIData} as {@link URL URLs} from within the JRE. */
class JREURLResolver {

    static URL resolve(URIData uri) throws IOException {
        // A non-null result means the URI used the ln scheme and was resolved from the classpath.
        URL url = resolveLn(uri);
        if (url != null) {
            System.out.println(url);
            return url;
        }

        // build the URL file part for non-ln URIs
        var buffer = new CharBuffer();
        // Produces the file part, for example path, then "?" and the encoded query, then "#" and
        // the encoded fragment, each added only when not NIL.
        uri.getPath().urlEncoded(buffer);
        if (!uri.getQuery().isNIL()) {
            buffer.append('?');
            buffer.append(URIEncodings.encode(URIEncodings.URIPart.QUERY, uri.getQuery()));
        }
        if (!uri.getFragment().isNIL()) {
            buffer.append('#');
            buffer.append(URIEncodings.encode(URIEncodings.URIPart.FRAGMENT, uri.getFragment()));
        }

        try {
            return new URL(
                    uri.getScheme().stringValue(),
                    uri.getAuthority().getHost().stringValue(),
                    uri.getAuthority().getPort().intValue(),
                    buffer.toString());
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown as an unchecked exception instead of an IOException.
            throw new IllegalStateException("snh", e);
        }
    }

    private static URL resolveLn(URIData uri) throws IOException {
        if (!uri.getScheme().equals(URIScheme.LN)) {
            return null;
        }

        if (!uri.getAuthority().isNIL()) {
            throw new IOException(
                    "ln: authority specified" + uri.getAuthority().urlEncoded(new CharBuffer()));
        }

        var path = uri.getPath();
        if (path.getSegmentCount() == 0) {
            throw new IOException("ln: no subscheme specified");
        }
        URIPathSegment firstSegment = path.getSegment(0);

        if (firstSegment.equals(LNSchemeURIs.RESOURCE_IN_CLASSPATH)) {
            return resolveBundle(uri);
        }

        throw new IOException("ln: unknown subscheme: " + firstSegment.stringValue());
    }

    private static URL resolveBundle(URIData uri) throws IOException {
        if (!uri.getQuery().isNIL()) {
            throw new IOException("ln:bundle: query specified" + uri.getQuery().stringValue());
        }

        if (!uri.getFragment().isNIL()) {
            throw new IOException("ln:bundle: fragment specified" + uri.getFragment().stringValue());
        }

        URIPath path = uri.getPath();
        var out = new CharBuffer();
        // The first segment names the subscheme and is skipped; every later segment is prefixed
        // with a slash, so segments a and b give "/a/b".
        for (var i = 1; i < path.getSegmentCount(); i++) {
            if (i > 0) {
                out.append('/');
            }
            out.append(path.getSegment(i));
        }
        if (out.length() == 0) {
            throw new IOException("ln:bundle: no path specified");
        }

        // The leading slash makes getResource treat the name as an absolute classpath path, not
        // one relative to this class's package.
        URL url = JREURLResolver.class.getResource(out.toString());
        if (url == null) {
            throw new IOException("ln:bundle: resource not found: " + out);
        }
        return url;
    }
}
