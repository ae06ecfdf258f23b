/*
 * Checked exception thrown when a cache file changed on disk since it was last read or written.
 */
package norterex;

import java.io.IOException;

public class CacheModifiedException extends IOException {

    public CacheModifiedException(final String message) {
        super(message);
    }
}
