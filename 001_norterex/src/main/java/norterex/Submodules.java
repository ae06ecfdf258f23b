/*
 * Builds the submodule list for a working tree by merging two sources. Sections of the modules
 * file under the root are read first and indexed by name and by path. Submodule sections of the
 * repository config then mark entries initialized, set the config URL and may override ignore and
 * update. With a tree factory, each entry is also checked against the commit its index records.
 * removeSubmodule edits the modules file, and getSubmoduleName scans the built list.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Submodules {
    /**
     * Resolved against the working-tree root in load and against the common dir in
     * removeSubmodule.
     */
    public static final FsPath GITMODULES = FsPath.parse(".gitmodules");

    private static final Logger2 log = Log.getLogger("norterex.gitmodules");
    /**
     * Raw list of Submodule values; getSubmoduleName casts it back.
     */
    private final List submodules;

    public static Submodules empty() {
        return new Submodules(Collections.emptyList());
    }

    public static Submodules load(@NotNull WorkingTreeContext c, @Nullable RepositoryTreeFactory tm) throws GitException {
        Path root = FsPath.resolveInto(c.getRoot(), GITMODULES);
        WritableConfig repo = WritableConfig.open(root, c.getGitDir());
        repo.reload();
        List submodules = new ArrayList();
        Map<String, SubmoduleBuilder> byName = new HashMap<String, SubmoduleBuilder>();
        Map<FsPath, SubmoduleBuilder> byPath = new HashMap<FsPath, SubmoduleBuilder>();
        // Sorted names fix the overwrite order: when two sections share a path, the later name in
        // sorted order wins in byPath.
        List<String> ss = CollectionUtils.sortedNaturalCopy(repo.getSubsectionNames("submodule"));

        for (String subsection : ss) {
            String path = repo.getValue("submodule", subsection, "path");
            String url = repo.getValue("submodule", subsection, "url");
            // Sections lacking path or url, or with an empty path segment, are logged and skipped.
            if (path == null || url == null || !FsPath.hasNoEmptySegment(path)) {
                log.warn("Invalid entry '" + subsection + "' in " + root);
                continue;
            }
            FsPath relPath = FsPath.parse(path);
            SubmoduleBuilder m = new SubmoduleBuilder(subsection);
            byName.put(subsection, m);
            byPath.put(relPath, m);
            m.url = url;
            m.ignore = repo.getValue("submodule", subsection, "ignore");
            m.update = repo.getValue("submodule", subsection, "update");
        }

        Config config = c.getConfig();
        if (config != null) {
            ss = CollectionUtils.sortedNaturalCopy(config.getSubsectionNames("submodule"));
            for (String subsection : ss) {
                String path;
                // Config sections named like a file section reuse its builder; others get a new
                // one.
                SubmoduleBuilder m = byName.get(subsection);
                if (m == null) {
                    path = config.getValue("submodule", subsection, "path");
                    if (path == null || !FsPath.hasNoEmptySegment(path)) {
                        // Without a valid path setting, the section name itself serves as the
                        // path.
                        path = subsection;
                    }
                    if (!FsPath.hasNoEmptySegment(path)) {
                        log.warn("Ignoring invalid submodule entry '" + subsection + "' for '" + c.getRoot() + "'");
                        continue;
                    }
                    FsPath relPath = FsPath.parse(path);
                    m = new SubmoduleBuilder(subsection);
                    // A config-only section whose path is already taken is not added, and the file
                    // entry keeps that path.
                    if (!byPath.containsKey(relPath)) {
                        byPath.put(relPath, m);
                    }
                }
                m.inConfig = true;
                // Set before the try so that a malformed active value still leaves the entry
                // active after the warning.
                m.active = true;
                try {
                    m.active = config.getBoolean("submodule", subsection, "active", true);
                } catch (GitConfigException e) {
                    log.warn(e.getMessage());
                }
                m.configUrl = config.getValue("submodule", subsection, "url");
                String value = config.getValue("submodule", subsection, "ignore");
                // Config values for ignore and update replace the file values only when present.
                if (value != null) {
                    m.ignore = value;
                }
                value = config.getValue("submodule", subsection, "update");
                if (value != null) {
                    m.update = value;
                }
            }
        }
        // Without a tree factory, changed stays null for every entry.
        if (tm != null && byPath.size() > 0) {
            for (FsPath path : byPath.keySet()) {
                SubmoduleBuilder m = byPath.get(path);
                m.changed = isChanged(c, tm, c.getWorkTree(), path);
            }
        }
        // Output order follows HashMap iteration over byPath, not section order; config-only
        // entries have a null url.
        for (FsPath path : byPath.keySet()) {
            SubmoduleBuilder m = byPath.get(path);
            submodules.add(new Submodule(m.name, path, m.url, m.inConfig, m.active, m.configUrl, m.ignore, m.update, m.changed));
        }
        return new Submodules(submodules);
    }

    /**
     * Opens the modules file under the common dir, unsets the submodule section named by the path
     * string minus its first character, then loads the file again.
     */
    public static void removeSubmodule(Repository6 c, FsPath posix) throws SourceException {
        WritableConfig r = WritableConfig.open(FsPath.resolveInto(c.getCommonDir(), GITMODULES), c.getFileSystem());
        r.reload();
        r.unset("submodule", posix.getPathString().substring(1));
        r.load();
    }

    private Submodules(List submodules) {
        this.submodules = submodules;
    }

    public List getSubmodules() {
        return Collections.unmodifiableList(submodules);
    }

    @Nullable
    public String getSubmoduleName(@NotNull FsPath relPath) {
        // Linear scan that returns the name of the first entry whose key equals relPath.
        for (Submodule m : (List<Submodule>) submodules) {
            if (m.getKey().equals(relPath))
                return m.getName();
        }
        return null;
    }

    @Nullable
    private static Boolean isChanged(@NotNull WorkingTreeContext c, RepositoryTreeFactory tm, @NotNull RepoIndex root, FsPath relPath) throws GitException {
        PathCommit idx = root.newTreeFinder(false).getTypeAndMode(relPath, ConflictStage.FULLY_MERGED);
        if (idx == null)
            return null;
        Sha1Digest expected = idx.getCommit();
        Repository6 c2 = tm.open(FsPath.resolveInto(c.getRoot(), relPath), TreeChecker.DEFAULT);
        Sha1Digest actual;
        try {
            if (!c2.isLayoutValid()) {
                return null;
            }
            try {
                // getHeadCommit throws GitException undeclared; this keeps the catch clause valid
                if (false) throw (GitException) null;
                actual = c2.getHeadCommit();
            } catch (GitException e) {
                return null;
            }
        } finally {
            // Releases the nested repository on every exit, including the early returns.
            c2.release();
        }
        if (actual == null)
            return null;
        return !Objects.equals(expected, actual);
    }
}
