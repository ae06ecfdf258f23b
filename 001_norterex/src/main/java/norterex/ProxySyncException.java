/*
 * IOException subtype that sync creation and initialization declare they may throw.
 */
package norterex;

import java.io.IOException;

public class ProxySyncException extends IOException {
}
