/*
 * Callback that receives a content stream with its byte length and returns a result.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public interface ContentConsumer {
    Object consume(InputStream stream, long length) throws IOException, GitException;
}
