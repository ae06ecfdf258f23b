/*
 * Single-method callback that receives the Path passed to refresh.
 */
package norterex;

import java.nio.file.Path;

public interface PathRefreshCallback {
    void refresh(Path path);
}
