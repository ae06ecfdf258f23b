/*
 * Adds a length to a content stream source.
 */
package norterex;

import java.io.IOException;

interface SizedSource extends ContentStreamSource {
    long length() throws IOException, GitException;
}
