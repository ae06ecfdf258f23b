package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The core watch behind one part of a {@link VirtualFileMonitor}: the tree or link target at
 * resolvedPath, watched through the directory watchRoot, stands at child within the virtual tree.
 * Its events go to the virtual monitor's listener as paths of the virtual tree.
 */
final class CoreMonitorEntry implements FileChangeHandler {
    @NotNull
    final VirtualFileMonitor owner;
    @NotNull
    final Path resolvedPath;
    @NotNull
    final Path watchRoot;
    @NotNull
    final FsPath child;
    @NotNull
    final IgnoreFilter ignoreFilter;

    CoreMonitorEntry(@NotNull VirtualFileMonitor owner, @NotNull Path resolvedPath, @NotNull Path watchRoot, @NotNull FsPath child, @NotNull IgnoreFilter ignoreFilter) {
        this.owner = owner;
        this.resolvedPath = resolvedPath;
        this.watchRoot = watchRoot;
        this.child = child;
        this.ignoreFilter = ignoreFilter;
    }

    /**
     * An event below resolvedPath maps to the same place below child; an event on a directory that
     * holds resolvedPath maps to child itself. Other events of the watched directory, such as
     * those of a linked file's siblings, are dropped.
     */
    @Override
    public void handleChange(FileEvent event) {
        final Path eventPath = event.path();
        // Null when the event lies outside resolvedPath, e.g. a sibling of a linked file in the
        // same watched directory.
        FsPath path = VirtualFileMonitor.toChild(resolvedPath, eventPath, child);
        if (path == null) {
            // An event on resolvedPath itself or on a directory above it stands for child as a
            // whole; any other path outside is dropped.
            if (!resolvedPath.startsWith(eventPath)) {
                return;
            }
            path = child;
        }
        // The filter gets both the virtual path and the real event path.
        if (ignoreFilter.shallIgnore(path, event.kind(), eventPath)) {
            return;
        }
        // Passed on with the event's own kind and timestamp.
        owner.listener.fileChanged(path, event.kind(), event.timestamp());
    }

    @Override
    public String toString() {
        return child + " => " + resolvedPath;
    }
}
