/*
 * Turns a batch of file-system change events for one repository into a ChangeResult: the
 * working-tree paths or nested repositories to rescan, and whether the index or the commit history
 * changed. detect builds a fresh detector, passes every event through checkPath, then freezes the
 * collected state with buildResult. checkPath asks RepositoryRoot.locate to place each path in the
 * working tree or the admin area. Working-tree paths are recorded directly; admin files are
 * classified through ChangeFlags, and paths under modules/ are followed level by level with
 * checkSubmodule. The shared pathInfo and changeFlags objects are overwritten on each call, so
 * their fields must be read right after locate or classify.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeDetector {

    protected static final Logger2 log = Log.getLogger("norterex.root.change.detector");
    /**
     * Collected entries; a HashSet, so repeated events for the same path and change type collapse
     * into one entry as far as SubmoduleRef equality allows.
     */
    private final Set changedPaths;
    /**
     * Scratch holder refilled by every root.locate call; its fields are only meaningful until the
     * next checkPath.
     */
    private final PathInfo pathInfo;
    private final RepositoryRoot root;
    /**
     * Admin-area paths relative to a git directory; ChangeFlags.classify compares event paths
     * against these constants.
     */
    static final FsPath INDEX_PATH = FsPath.fromPath("index");
    static final FsPath HEAD_PATH = FsPath.fromPath("HEAD");
    static final FsPath LOG_HEAD_PATH = FsPath.fromPath("logs/HEAD");

    private final boolean reportUnchanged;
    private final SubmoduleResolver submoduleResolver;
    private final ChangeFlags changeFlags;
    /**
     * Both flags are only ever set to true during a run; buildResult passes them into the result.
     */
    private boolean indexChanged;
    private boolean commitsChanged;

    static final FsPath MODULES_PATH = FsPath.fromPath("modules");
    static final FsPath INFO_ATTRIBUTES_PATH = FsPath.fromPath("info/attributes");
    static final FsPath INFO_EXCLUDE_PATH = FsPath.fromPath("info/exclude");
    static final FsPath CONFIG_PATH = FsPath.fromPath("config");
    static final FsPath NORTEREX_CONFIG_PATH = FsPath.fromPath("norterex.config");
    static final FsPath REFS_PATH = FsPath.fromPath("refs");
    static final FsPath PACKED_REFS_PATH = FsPath.fromPath("packed-refs");
    static final FsPath MERGE_HEAD_PATH = FsPath.fromPath("MERGE_HEAD");
    static final FsPath CHERRY_PICK_HEAD_PATH = FsPath.fromPath("CHERRY_PICK_HEAD");
    static final FsPath REVERT_HEAD_PATH = FsPath.fromPath("REVERT_HEAD");
    static final FsPath REBASE_APPLY_PATH = FsPath.fromPath("rebase-apply");
    static final FsPath REBASE_MERGE_PATH = FsPath.fromPath("rebase-merge");
    static final FsPath BISECT_LOG_PATH = FsPath.fromPath("BISECT_LOG");
    static final FsPath SHALLOW_PATH = FsPath.fromPath("shallow");

    @NotNull
    public static ChangeResult detect(final Collection aSet, final RepositoryRoot root) {
        return detect(aSet, root, false);
    }

    @NotNull
    public static ChangeResult detect(final Collection aSet, final RepositoryRoot root,
                                               final boolean reportUnchanged) {

        // A detector per call, because its flags and collected paths accumulate and are never
        // reset.
        final ChangeDetector detector = new ChangeDetector(root, reportUnchanged);
        detector.addChanges(aSet);
        final ChangeResult changeResult = detector.buildResult();
        return changeResult;
    }

    /**
     * Resolves the git directory under path and marks it DELETED on each given target through
     * WorkingCopyUtils.markPath.
     */
    public static void markChanged(@NotNull final Path path, final WorkingCopyUtils... targets) {
        WorkingCopyUtils.markPath(FsPath.resolveChecked(path, GitRepository.gitDirName), ChangeType.DELETED, targets);
    }

    private ChangeDetector(final RepositoryRoot root, final boolean reportUnchanged) {
        this.changedPaths = new HashSet<>();
        this.pathInfo = new PathInfo();
        this.root = root;
        this.reportUnchanged = reportUnchanged;
        this.submoduleResolver = new SubmoduleResolver(root);
        this.changeFlags = new ChangeFlags();
    }

    protected void checkPath(@NotNull final FsPath path, @NotNull final ChangeType changeType) {

        if (log.isDebugEnabled()) {
            log.debug("Checking path " + path + " [" + this.root.path.toString() + "]");
        }
        // If the root cannot place the path, nothing finer is known, so the whole root is recorded
        // as deleted.
        if (!this.root.locate(path, this.pathInfo)) {
            addChange(FsPath.ROOT, ChangeType.DELETED);
            return;
        }

        final FsPath repoPath = this.pathInfo.repoPath;
        final FsPath adminPath = this.pathInfo.adminPath;
        final FsPath relativePath = this.pathInfo.relativePath;
        // Admin branch: there is no working-tree path, or the working-tree path is, or lies
        // inside, a directory named like the git directory.
        if (repoPath == null || repoPath.getName().equals(GitRepository.gitDirName.getName()) ||
                repoPath.getPathString().contains("/" + GitRepository.gitDirName.getName() + "/")) {

            // A git directory reached through the working tree, for example a nested repository's
            // sub/.git/index.
            if (adminPath == null) {
                final FsPath relPath = path.tryResolve(Assertions.requireNotNull(repoPath));
                // When the path resolves against repoPath to just the git directory name, there is
                // no admin file to classify, so the event is dropped.
                if (relPath != null && relPath.equals(GitRepository.gitDirName)) {
                    return;
                }

                FsPath gitDir = null;
                // Takes the first ancestor, in the order ancestry returns them, whose name matches
                // the git directory name.
                for (final FsPath segment : (List<FsPath>) PathConverter.ancestry(path)) {
                    if (segment.getName().equals(GitRepository.gitDirName.getName())) {
                        gitDir = segment;
                        break;
                    }
                }

                if (gitDir == null) {
                    log.warn("Admin path " + path + " not located below root.");
                    return;
                }

                // adminRelative is the part of the path inside the git directory; checkNested
                // applies any flags to the git directory's parent, the nested repository.
                final FsPath adminRelative = repoPath.resolve(gitDir);
                final boolean afterIndex = checkNested(adminRelative, changeType,
                        gitDir.requireParent());
                // An event on the git directory itself that set no flag still records the
                // working-tree path as modified.
                if (adminRelative.isRoot() && !afterIndex) {
                    addChange(repoPath, ChangeType.MODIFIED);
                }
            } else {
                // Admin file of the main repository: flags apply at relativePath, then anything at
                // or below modules/ is traced into nested module directories.
                checkNested(adminPath, changeType, relativePath);

                if (MODULES_PATH.isUnderOrSame(adminPath)) {
                    checkSubmodule(adminPath, changeType, FsPath.ROOT, FsPath.ROOT,
                            adminPath.resolve(MODULES_PATH));
                }
            }
        } else {
            // path inside the working tree
            Assertions.assertTrue(adminPath == null);
            // Deleting the whole working tree invalidates everything: a root entry plus both
            // global flags.
            if (repoPath.isRoot() && changeType == ChangeType.DELETED) {
                addChange(FsPath.ROOT, ChangeType.DELETED);
                markIndexChanged();
                markCommitsChanged();
            } else if (repoPath.getName().equals(".gitignore")) {
                addChange(repoPath.requireParent(), ChangeType.DELETED);
            } else if (repoPath.getName().equals(".gitattributes")) {
                addChange(repoPath.requireParent(), ChangeType.DELETED);
            } else {
                addChange(repoPath, changeType);
            }
        }
    }

    private void markIndexChanged() {
        if (log.isDebugEnabled()) {
            log.debug("  ... index");
        }
        this.indexChanged = true;
    }

    private void markCommitsChanged() {
        if (log.isDebugEnabled()) {
            log.debug("  ... commits");
        }
        this.commitsChanged = true;
    }

    private ChangeResult buildResult() {
        return new ChangeResult(this.indexChanged, this.commitsChanged, this.changedPaths);
    }

    /**
     * Classifies one admin path and applies its effects to repoPath; returns true if any flag
     * fired, which tells checkPath to skip its own fallback MODIFIED entry.
     */
    private boolean checkNested(@NotNull final FsPath path, @NotNull final ChangeType changeType,
                                @NotNull final FsPath repoPath) {
        boolean afterIndex = false;
        this.changeFlags.classify(path, changeType);
        if (this.changeFlags.indexChanged || this.changeFlags.headChanged) {
            applyFlags(this.changeFlags.indexChanged, this.changeFlags.headChanged, repoPath,
                    changeType);
            afterIndex = true;
        }
        if (this.changeFlags.excludeChanged || this.changeFlags.attributesChanged) {
            // Exclude or attribute changes can alter how files anywhere are treated, so the root
            // is recorded as DELETED.
            recordChange(new SubmoduleRef(FsPath.ROOT, ChangeType.DELETED));
            afterIndex = true;
        }
        return afterIndex;
    }

    /**
     * Handles one level of modules/ nesting: resolves which directory between outerPath and
     * absolutePath holds the submodule admin data, classifies the rest of the path inside it, and
     * records the submodule. While the path continues into a deeper modules/ directory, it
     * recurses with the resolved admin path as the new outerPath.
     */
    private void checkSubmodule(@NotNull final FsPath path, @NotNull final ChangeType changeType,
                                @NotNull final FsPath repoOuter, @NotNull final FsPath outerPath,
                                @NotNull final FsPath absolutePath) {
        final FsPath modulesPath = path.resolve(MODULES_PATH);
        final List pathsBetween = pathsBetween(outerPath, absolutePath);
        final FsPath repoPath = this.submoduleResolver.resolveAdminPath(pathsBetween, repoOuter);
        // Without an admin path the nesting is unknown, so everything is treated as changed.
        if (repoPath == null) {
            log.warn("Could not determine submodule admin path for " + absolutePath + " from " +
                    this.root.getPath() + " -- considering everything as changed.");
            recordChange(new SubmoduleRef(FsPath.ROOT, ChangeType.DELETED));
            return;
        }
        // The path resolved to the current outer level itself, so there is nothing deeper to
        // record, and the recursion ends here.
        if (repoPath.equals(outerPath)) {
            return;
        }
        final FsPath relOuter = repoPath.resolve(outerPath.isRoot() ? outerPath : outerPath.append(MODULES_PATH));
        final FsPath relSubmodule = repoOuter.append(relOuter);
        final FsPath repoRelative = modulesPath.resolve(relOuter);
        this.changeFlags.classify(repoRelative, changeType);
        // DELETED takes precedence over MODIFIED for the same submodule; the moduleChanged check
        // below may still add a MODIFIED entry.
        if (this.changeFlags.excludeChanged || this.changeFlags.attributesChanged) {
            recordChange(new SubmoduleRef(relSubmodule, ChangeType.DELETED));
        } else if (this.changeFlags.indexChanged || this.changeFlags.headChanged) {
            recordChange(new SubmoduleRef(relSubmodule, ChangeType.MODIFIED));
        }

        if (this.changeFlags.moduleChanged) {
            recordChange(new SubmoduleRef(relSubmodule, ChangeType.MODIFIED));

            // descend into the nested submodule
            checkSubmodule(repoRelative, changeType, relSubmodule, repoPath, absolutePath);
        }
    }

    /**
     * For the root repository, sets the global flags. For a nested repository, records it DELETED
     * only if its git directory no longer exists; otherwise it records MODIFIED only when
     * reportUnchanged is set.
     */
    private void applyFlags(final boolean indexChanged, final boolean headChanged,
                            @NotNull final FsPath path, @NotNull final ChangeType changeType) {
        if (path.isRoot()) {
            if (indexChanged) {
                markIndexChanged();
            }
            if (headChanged) {
                markCommitsChanged();
            }
        } else {
            if (changeType == ChangeType.DELETED &&
                    !this.root.exists(path.append(GitRepository.gitDirName))) {
                addChange(path, ChangeType.DELETED);
            } else if (this.reportUnchanged) {
                addChange(path, ChangeType.MODIFIED);
            }
        }
    }

    private void addChanges(final Collection aSet) {
        // Each element must be a SubmoduleRef; its getDepth value is used as the change type.
        for (final SubmoduleRef ref : (Collection<SubmoduleRef>) aSet) {
            checkPath(ref.getPath(), ref.getDepth());
        }
    }

    private void addChange(@NotNull final FsPath path, @NotNull final ChangeType changeType) {
        recordChange(new SubmoduleRef(path, changeType));
    }

    private void recordChange(@NotNull final SubmoduleRef submoduleRef) {
        if (log.isDebugEnabled()) {
            log.debug("  ... wt-path: " + submoduleRef.getPath() + " <" +
                    submoduleRef.getDepth() + ">");
        }
        this.changedPaths.add(submoduleRef);
    }

    /**
     * Lists the ancestors of absolutePath strictly below outerPath, plus absolutePath itself, from
     * the top down; for example, outerPath a and absolutePath a/b/c give [a/b, a/b/c], and equal
     * paths give an empty list.
     */
    private static List pathsBetween(@NotNull final FsPath outerPath, @NotNull final FsPath absolutePath) {
        Assertions.assertTrue(outerPath.isUnderOrSame(absolutePath));

        final List paths = new ArrayList<>();
        FsPath current = absolutePath;
        while (!current.equals(outerPath)) {
            paths.add(current);

            current = current.requireParent();
        }

        Collections.reverse(paths);
        return paths;
    }

    @Nullable
    static FsPath findExistingPath(@NotNull final Path repository, @NotNull final List candidates) {
        Assertions.assertTrue(repository.isAbsolute());

        for (final FsPath candidate : (List<FsPath>) candidates) {
            final Path test = repository.resolve(MODULES_PATH.resolveString(candidate.toRelativeString()).toRelativeString());
            if (Repository6.isGitDir(test)) {
                return candidate;
            }
        }

        return null;
    }
}
