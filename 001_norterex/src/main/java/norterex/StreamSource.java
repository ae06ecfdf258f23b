/*
 * Opens content streams on demand; BlobObject opens one for each read and closes it.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

interface StreamSource {

    InputStream openStream() throws IOException;
}
