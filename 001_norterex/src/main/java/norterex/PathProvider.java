/*
 * Temporary path provider that also exposes a main path.
 */
package norterex;

import java.nio.file.Path;

public interface PathProvider extends TempPathProvider {
    Path getPath();
}
