/*
 * IOException whose message names the given old file format version.
 */
package norterex;

import java.io.IOException;

public class OldFormatException extends IOException {

    public OldFormatException(final int oldFormatVersion) {
        super("Old file format '" + oldFormatVersion + "'");
    }
}
