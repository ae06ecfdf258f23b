package norterex;

import java.nio.file.Path;

/**
 * Callback told which path should be refreshed.
 */
public interface RefreshListener7 {
    void refresh(Path path);
}
