/*
 * Gathers every old and new commit id found in the repository's reflogs. collectRoots scans the
 * logs directory of the common dir, and of the git dir if that differs. Each scan first refreshes
 * fileInfos through ReflogFileVisitor, then reads reflogs only for entries without cached ids.
 * fileInfos lives as long as the instance, so repeated calls re-read only changed files. Each
 * scan's result covers every entry in the map, not just those found in that walk.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ReflogRootsCollector {
    private static final Logger2 log = Log.getLogger("git.node.cache.reflogroots");
    /**
     * Read once, when the class is initialised.
     */
    private static final boolean followSymlinks = new FollowSymlinksProperty().getValueSynchronized();
    final Map fileInfos = new HashMap();

    @NotNull
    public Set collectRoots(@NotNull GitRepository repo) throws IOException {
        Path commonDir = repo.getCommonDir();
        Path gitDir = repo.getGitDir();
        // Both scans share one map, and their results are merged into one set.
        Set set = new HashSet(collectFrom(repo, commonDir));
        if (!Objects.equals(commonDir, gitDir)) {
            set.addAll(collectFrom(repo, gitDir));
        }

        return set;
    }

    @NotNull
    private Set collectFrom(@NotNull GitRepository repo, Path path) throws IOException {
        Path logsDir = path.resolve("logs");
        if (!Files.isDirectory(logsDir)) {
            return Collections.emptySet();
        } else {
            Set set;
            // When following links is on but the file system fails the isSameFile test, the walk
            // falls back to not following links.
            if (followSymlinks) {
                if (isBadFileSystem(logsDir)) {
                    log.warn("Disabling following of symlinks due to bad file system (File ID is not supported).");
                    set = EnumSet.noneOf(FileVisitOption.class);
                } else {
                    set = Collections.singleton(FileVisitOption.FOLLOW_LINKS);
                }
            } else {
                set = EnumSet.noneOf(FileVisitOption.class);
            }

            try {
                // Depth is unlimited. A link cycle met while following links is reported as a
                // MergeRequestException that suggests setting the property to false.
                Files.walkFileTree(logsDir, set, Integer.MAX_VALUE, new ReflogFileVisitor(this, logsDir));
            } catch (FileSystemLoopException e) {
                throw new MergeRequestException("File system loop encountered", "Try to set Low-Level Property 'nodecache.reflogRoots.followSymlinks' to 'false'.", e);
            }

            Set set1 = new HashSet();

            for (String refName : (Set<String>) fileInfos.keySet()) {
                FileInfo info = (FileInfo) fileInfos.get(refName);
                // Each entry's reflog is read at most once.
                if (info.reachableIds == null) {
                    info.reachableIds = readReflog(repo, refName);
                }

                set1.addAll(info.reachableIds);
            }

            return set1;
        }
    }

    // a directory that is the same file as its parent means file IDs are not supported
    private static boolean isBadFileSystem(@NotNull Path path) {
        if (!Platform2.isWindows()) {
            return false;
        } else {
            Path parent = path.getParent();
            if (parent == null) {
                return false;
            } else {
                try {
                    return Files.isSameFile(path, parent);
                } catch (IOException e) {
                    log.error(e.getMessage());
                    return true;
                }
            }
        }
    }

    @NotNull
    private static Set readReflog(@NotNull GitRepository repo, @NotNull String refName) {
        try {
            // the calls below throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            if (repo.getRef(refName) == null) {
                log.warn("Reading reflog for " + refName + "failed (ref not present)");
                return Collections.emptySet();
            }
        } catch (GitException e) {
            log.warn("Reading reflog for " + refName + "failed (other reasons)", e);
            return Collections.emptySet();
        }

        log.debug("Reading reflog for " + refName);
        Set set = new HashSet();

        for (ReflogRecord record : (List<ReflogRecord>) repo.readReflog(refName, false)) {
            Sha1Digest newId = record.getNewId();
            if (newId != null) {
                set.add(newId);
            }

            Sha1Digest oldId = record.getOldId();
            if (oldId != null) {
                set.add(oldId);
            }
        }

        return set;
    }
}
