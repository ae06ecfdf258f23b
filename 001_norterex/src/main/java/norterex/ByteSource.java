/*
 * Reports a total byte length and opens input streams over byte ranges.
 */
package norterex;

import java.io.InputStream;

public interface ByteSource
{
    long length();
    InputStream openStream(long offset, long length);
}
