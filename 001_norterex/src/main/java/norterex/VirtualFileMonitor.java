/*
 * Monitors a set of files below one root, including the targets of links that point outside that
 * root. create records the parent-child relation of the requested paths. start then registers the
 * root with the core FileMonitor and walks that relation, giving each listed path whose link
 * target lies outside the root its own core watch. childMonitors maps each monitored path to its
 * CoreMonitorEntry, and reset and addPath use it to undo watches. The shown methods that change it
 * hold its lock. If a registration fails during start, create releases what was registered and
 * returns null.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileMonitor {
    private static final Logger2 log = Log.getLogger("sc.file.monitoring");
    @NotNull
    private final Path watchPath;
    @NotNull
    private final Path triggerDirectory;
    /**
     * Copy of the requested paths. Only these get link handling in addPath; their ancestors are
     * only walked through.
     */
    @NotNull
    private final Set watchedFiles;
    /**
     * Parent-to-children relation built by create and walked by addTree from FsPath.ROOT.
     */
    @NotNull
    private final MultiMap resolver;
    @NotNull
    private final FileMonitor coreMonitor;
    @NotNull
    private final LinkResolver fileSystem;
    @NotNull
    final FileChangeListener listener;
    @NotNull
    private final IgnoreFilter factory;
    /**
     * Keyed by the unresolved path under watchPath, or by watchPath itself for the root entry.
     */
    @NotNull
    final Map childMonitors;

    @Nullable
    public static VirtualFileMonitor create(@NotNull Path path, @NotNull Path triggerDir, @NotNull List paths, @NotNull FileMonitor coreMonitor, @NotNull LinkResolver linkResolver, @NotNull IgnoreFilter ignoreFilter, @NotNull FileChangeListener listener) throws IOException {
        if (path == null) {
            throwNotNull(0);
        }

        if (triggerDir == null) {
            throwNotNull(1);
        }

        if (paths == null) {
            throwNotNull(2);
        }

        if (coreMonitor == null) {
            throwNotNull(3);
        }

        if (linkResolver == null) {
            throwNotNull(4);
        }

        if (ignoreFilter == null) {
            throwNotNull(5);
        }

        if (listener == null) {
            throwNotNull(6);
        }

        // collect the parent-to-child relations of all watched paths
        MultiMap children = MultiMap.newOrderedMultimap();
        // For each requested path, climbs parent by parent and records each pair. For a/b/c this
        // records a/b to a/b/c, then a to a/b, and continues up to the top.
        Iterator iter = paths.iterator();

        FsPath parent;
        nextPath:
        while(iter.hasNext()) {
            for(FsPath current = (FsPath)iter.next(); current != null; current = parent) {
                parent = current.getParent();
                // The climb for this path stops when the top is reached (null parent) or when put
                // returns false; then the loop moves to the next path.
                if (parent == null || !children.put(parent, current)) {
                    continue nextPath;
                }
            }
        }

        // The root is resolved through links and the trigger directory to its real path. Paths
        // that addTree builds from watchPath therefore share the resolved prefix that toChild
        // tests.
        Path normalizedPath = linkResolver.resolveLink(path.normalize(), true);
        Path normalizedTriggerDirectory = PathUtils.toRealPathNormalized(triggerDir.normalize());
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Setting up virtual monitoring for ");
        logMessage.append(path);
        if (!Objects.equals(path, normalizedPath)) {
            logMessage.append(" (=> ");
            logMessage.append(normalizedPath);
            logMessage.append(")");
        }
        logMessage.append(" with trigger directory ");
        logMessage.append(triggerDir);
        if (!Objects.equals(triggerDir, normalizedTriggerDirectory)) {
            logMessage.append(" (=> ");
            logMessage.append(normalizedTriggerDirectory);
            logMessage.append(")");
        }
        log.debug(logMessage.toString());

        // The HashSet copy means later changes to the caller's list do not reach the monitor.
        VirtualFileMonitor monitor = new VirtualFileMonitor(normalizedPath, normalizedTriggerDirectory, new HashSet(paths), children, coreMonitor, linkResolver, listener, ignoreFilter);
        if (!monitor.start()) {
            // A partial start may already hold watches, so reset releases them before null signals
            // failure.
            monitor.reset();
            return null;
        }
        return monitor;
    }

    @Nullable
    public static FsPath toChild(@NotNull Path root, @NotNull Path path, @NotNull FsPath base) {
        if (root == null) {
            throwNotNull(7);
        }

        if (path == null) {
            throwNotNull(8);
        }

        if (base == null) {
            throwNotNull(9);
        }

        // A path outside root yields null, which callers treat as nothing to do.
        if (!path.startsWith(root)) {
            return null;
        } else {
            Path relative = root.relativize(path);
            // Should not occur after the startsWith check. If it does, a BugException is thrown
            // carrying all three inputs.
            if (relative.startsWith("..")) {
                throw new BugException(root + "\n" + path + "\n" + base);
            } else {
                // Separators become '/', so root C:\w with path C:\w\src\a.txt resolves
                // "src/a.txt" against base.
                return base.resolveString(relative.toString().replace(File.separatorChar, '/'));
            }
        }
    }

    private VirtualFileMonitor(@NotNull Path watchPath, @NotNull Path triggerDirectory, @NotNull Set watchedFiles, @NotNull MultiMap resolver, @NotNull FileMonitor coreMonitor, @NotNull LinkResolver fileSystem, @NotNull FileChangeListener listener, @NotNull IgnoreFilter factory) {
        if (watchPath == null) {
            throwNotNull(10);
        }

        if (triggerDirectory == null) {
            throwNotNull(11);
        }

        if (watchedFiles == null) {
            throwNotNull(12);
        }

        if (resolver == null) {
            throwNotNull(13);
        }

        if (coreMonitor == null) {
            throwNotNull(14);
        }

        if (fileSystem == null) {
            throwNotNull(15);
        }

        if (listener == null) {
            throwNotNull(16);
        }

        if (factory == null) {
            throwNotNull(17);
        }

        this.watchPath = watchPath;
        this.triggerDirectory = triggerDirectory;
        this.watchedFiles = watchedFiles;
        this.resolver = resolver;
        this.coreMonitor = coreMonitor;
        this.fileSystem = fileSystem;
        this.listener = listener;
        this.factory = factory;
        this.childMonitors = new HashMap();
    }

    /**
     * Unwatches every entry in childMonitors while holding its lock, using each entry's own
     * watchRoot. An IOException from unwatch ends the loop and propagates.
     */
    public void reset() throws IOException {
        log.debug("Resetting virtual monitoring for " + this.watchPath);
        synchronized(this.childMonitors) {
            Iterator iter = this.childMonitors.keySet().iterator();

            while(iter.hasNext()) {
                Path key = (Path)iter.next();
                CoreMonitorEntry entry = (CoreMonitorEntry)this.childMonitors.get(key);
                log.debug("Resetting core monitoring for " + key + " (=> " + entry.resolvedPath + ")");
                this.coreMonitor.unwatch(entry.watchRoot, entry);
            }

        }
    }

    private boolean start() throws IOException {
        synchronized(this.childMonitors) {
            // Registers the root first, with watchPath as key, watch root and directory and with
            // the trigger directory as trigger. The tree is walked only if that registration
            // succeeded.
            return !this.startCoreMonitoring(this.watchPath, this.watchPath, this.watchPath, FsPath.ROOT, this.triggerDirectory) ? false : this.addTree(FsPath.ROOT);
        }
    }

    private boolean addTree(FsPath path) {
        // Depth-first walk in hierarchy order: each child is added before its own subtree. The
        // first false ends the whole walk with false.
        for (FsPath child : (List<FsPath>) CollectionUtils.sortedCopy(this.resolver.get(path), FsPathComparator.hierarchy)) {
            if (!this.addPath(this.watchPath.resolve(child.toRelativeString()))) {
                return false;
            }

            if (!this.addTree(child)) {
                return false;
            }
        }

        return true;
    }

    private boolean addPath(@NotNull Path path) {
        if (path == null) {
            throwNotNull(18);
        }

        // Paths outside watchPath, or not among the requested paths, need no watch of their own
        // and count as success.
        FsPath child = toChild(this.watchPath, path, FsPath.ROOT);
        if (child == null) {
            return true;
        } else if (!this.watchedFiles.contains(child)) {
            return true;
        } else {
            Path realPath = null;
            // A missing path is not resolved, so it follows the same branch as a path that is not
            // a link.
            if (Files.exists(path)) {
                realPath = this.resolveRealPath(path);
            }

            // Not a link, missing, or resolution failed: any earlier watch for this path is
            // dropped. An unwatch error is only logged, so the walk continues.
            if (realPath == null) {
                CoreMonitorEntry entry = (CoreMonitorEntry)this.childMonitors.remove(path);
                if (entry != null) {
                    try {
                        log.debug("Resetting core monitoring for " + path + " (=> " + entry.resolvedPath + (!Objects.equals(entry.watchRoot, entry.resolvedPath) ? ", watchRoot=" + entry.watchRoot : "") + ")");
                        this.coreMonitor.unwatch(entry.watchRoot, entry);
                    } catch (IOException exception) {
                        log.error(exception.getMessage(), exception);
                    }
                }

                return true;
            } else if (this.childMonitors.containsKey(path)) {
                return true;
            } else if (toChild(this.watchPath, realPath, FsPath.ROOT) != null) {
                // the link points inside the monitored tree, which is already watched
                return true;
            } else {
                // The shared trigger directory is used when the target is on the same file store;
                // otherwise the target is its own trigger. A file target is watched through its
                // parent directory, and a directory target is watched directly.
                Path triggerTarget = FileUtils2.isSameFileStore(realPath, this.triggerDirectory) ? this.triggerDirectory : realPath;
                Path parentDir = !Files.isDirectory(realPath) ? realPath.getParent() : realPath;

                try {
                    return this.startCoreMonitoring(path, realPath, parentDir, child, triggerTarget);
                } catch (IOException exception) {
                    log.error(exception.getMessage(), exception);
                    return false;
                }
            }
        }
    }

    private boolean startCoreMonitoring(@NotNull Path key, @NotNull Path watchRoot, @NotNull Path parentDir, @NotNull FsPath child, @NotNull Path triggerTarget) throws IOException {
        if (key == null) {
            throwNotNull(19);
        }

        if (watchRoot == null) {
            throwNotNull(20);
        }

        if (parentDir == null) {
            throwNotNull(21);
        }

        if (child == null) {
            throwNotNull(22);
        }

        if (triggerTarget == null) {
            throwNotNull(23);
        }

        log.debug("Setting up core monitoring for " + key + " (=> " + watchRoot + ")");
        // The directory is checked without following links. An existing non-directory raises a
        // LocalizedException, while a missing directory only logs a warning and returns false.
        if (!PathUtils.isDirectoryNoFollowLinks(parentDir)) {
            if (PathUtils.existsNoFollowLinks(parentDir)) {
                throw new LocalizedException("Files.isDirectory.2", String.valueOf(parentDir));
            } else {
                log.warn("Directory '" + watchRoot + "' does not exist (anymore)");
                return false;
            }
        } else {
            CoreMonitorEntry entry = new CoreMonitorEntry(this, watchRoot, parentDir, child, this.factory);
            boolean watched = this.coreMonitor.watch(watchRoot, triggerTarget, entry);
            // Stored whether or not watch succeeded, so a later reset or removal still unwatches
            // it.
            this.childMonitors.put(key, entry);
            return watched;
        }
    }

    @Nullable
    private Path resolveRealPath(@NotNull Path path)
    {
        if (path == null) {
            throwNotNull(24);
        }

        Path resolved = null;

        try {
            // If resolving with false leaves the path unchanged, the path is treated as no link
            // and null is returned. Otherwise the fully resolved target must be absolute.
            if (path.equals(this.fileSystem.resolveLink(path, false))) {
                return null;
            } else {
                resolved = this.fileSystem.resolveLink(path, true);
                Assertions.assertTrue(resolved.isAbsolute());
                return resolved;
            }
        } catch (IOException exception) {
            // Resolution errors are logged and reported as no link, so addPath drops any watch for
            // the path.
            log.error(exception.getMessage(), exception);
            return null;
        }
    }

    private static void throwNotNull(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
            case 8:
            case 11:
            case 20:
                args[0] = "1";
                break;
            case 2:
            case 9:
            case 12:
            case 21:
                args[0] = "2";
                break;
            case 3:
            case 13:
            case 22:
                args[0] = "3";
                break;
            case 4:
            case 14:
            case 23:
                args[0] = "4";
                break;
            case 5:
            case 15:
                args[0] = "5";
                break;
            case 6:
            case 16:
                args[0] = "6";
                break;
            case 17:
                args[0] = "7";
                break;
            default:
                args[0] = "0";
        }

        String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(msg);
    }
}
