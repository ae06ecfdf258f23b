/*
 * Holds a root path, the WindowsFileWatcher it belongs to, and a mutable list of entries under
 * that root.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class MonitorTarget
{
    final List entries = new ArrayList<>();
    final WindowsFileWatcher listener;
    final Path root;

    MonitorTarget(Path root, WindowsFileWatcher listener)
    {
        this.root = root;
        this.listener = listener;
    }
}
