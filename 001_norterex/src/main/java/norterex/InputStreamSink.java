/*
 * One-method contract for consuming an input stream, possibly throwing IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamSink {
	void copy(InputStream input) throws IOException;
}
