/*
 * Stream that is at end from the start; EMPTY is a shared instance.
 */
package norterex;

import java.io.InputStream;

public class EmptyInputStream extends InputStream {
    public static final EmptyInputStream EMPTY = new EmptyInputStream();

    @Override
    public int read() {
        return -1;
    }
}
