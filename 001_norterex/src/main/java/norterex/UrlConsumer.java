/*
 * Callback that handles one URL and may fail with I/O or cancellation.
 */
package norterex;

import java.io.IOException;
import java.net.URL;

public interface UrlConsumer {
	void accept(URL url) throws IOException, CancelledException4;
}
