/*
 * Checked IOException that PackIndexV2 throws when an index file's signature or version does not
 * match.
 */
package norterex;

import java.io.IOException;

public class PackFormatException extends IOException {
    public PackFormatException(String message) {
        super(message);
    }
}
