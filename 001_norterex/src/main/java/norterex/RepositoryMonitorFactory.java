/*
 * Opens a file monitor for a repository directory. It first locates the admin directory, then
 * picks which admin paths to single out, and wraps the underlying monitor with a link resolver and
 * the refs ignore filter. A directory named like the git dir is taken as the admin directory
 * itself, and any other directory is searched for its admin root. A directory that is its own
 * admin directory is treated as bare, with admin paths at the root instead of under the git dir.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryMonitorFactory {
    private static final List GIT_ADMIN_PATHS = collectAdminPaths(FsPath.ROOT.resolveString(".git"));
    /**
     * collectAdminPaths leaves out a root prefix, so this list has ten entries and GIT_ADMIN_PATHS
     * eleven, the git dir included.
     */
    private static final List ROOT_ADMIN_PATHS = collectAdminPaths(FsPath.ROOT);

    public static VirtualFileMonitor openRepository(@NotNull Path directory, @NotNull FileMonitor underlyingMonitor, @NotNull FileChangeListener changeListener) throws IOException {
        try {
            // the calls below throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            Path filename = directory.getFileName();
            Path adminDirectory;
            if (filename != null && filename.toString().equals(GitRepository.gitDirName.getName())) {
                // The admin directory found from the parent must be this very directory, otherwise
                // the path is rejected.
                adminDirectory = GitRepository.requireAdminDir(directory.getParent(), GitExecutable.homePath());
                if (!Objects.equals(directory, adminDirectory)) {
                    throw new IOException("No valid admin directory '" + directory + "'");
                }
            } else {
                adminDirectory = RepositoryRefreshRequest.findAdminRoot(directory);
                // When the search returns the directory itself, that path must exist as a
                // directory.
                if (Objects.equals(adminDirectory, directory) && !Files.isDirectory(adminDirectory)) {
                    throw new IOException("No valid admin directory '" + adminDirectory + "'");
                }
            }

            boolean isBareRepo = Objects.equals(directory, adminDirectory);
            List adminDirsList = isBareRepo ? ROOT_ADMIN_PATHS : GIT_ADMIN_PATHS;
            Path topLevel = isBareRepo ? directory : FsPath.resolveChecked(directory, GitRepository.gitDirName);
            // Redirect target only when the git-dir path is not itself the admin directory:
            // directory /w with admin /a gives topLevel /w/<git dir> and newTopLevel /a. Bare
            // repositories get none.
            Path newTopLevel = isBareRepo || Objects.equals(topLevel, adminDirectory) ? null : adminDirectory;
            return VirtualFileMonitor.create(directory, WorkingCopyUtils.workingCopy(directory, adminDirectory), adminDirsList, underlyingMonitor, resolveLinks(topLevel, newTopLevel), RefsIgnoreFilter.INSTANCE, changeListener);
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    private static LinkResolver resolveLinks(@Nullable Path topLevel, @Nullable Path adminDirectory) throws IOException {
        // The top level's link target is resolved once up front, so the returned resolver can
        // match either the link or its target.
        Path topLevelTarget = topLevel != null ? LinkResolver.DEFAULT.resolveLink(topLevel, true) : topLevel;
        return (symlink, includeFinalLink) -> {
            Path link;
            // Requests for the top level, by link or by its target, are redirected to the admin
            // directory before default resolution; other paths resolve unchanged.
            if (adminDirectory != null && (Objects.equals(topLevelTarget, symlink) || Objects.equals(topLevel, symlink))) {
                link = adminDirectory;
            } else {
                link = symlink;
            }

            return LinkResolver.DEFAULT.resolveLink(link, includeFinalLink);
        };
    }

    private static List collectAdminPaths(@NotNull FsPath prefix) {
        List adminPaths = new ArrayList();
        // The prefix itself is listed only when it is not the root.
        if (!prefix.isRoot()) {
            adminPaths.add(prefix);
        }

        adminPaths.add(prefix.resolveString("description"));
        adminPaths.add(prefix.resolveString("hooks"));
        adminPaths.add(prefix.resolveString("info"));
        adminPaths.add(prefix.resolveString("logs"));
        adminPaths.add(prefix.resolveString("objects"));
        adminPaths.add(prefix.resolveString("packed-refs"));
        adminPaths.add(prefix.resolveString("refs"));
        adminPaths.add(prefix.resolveString("rr-cache"));
        adminPaths.add(prefix.resolveString("shallow"));
        adminPaths.add(prefix.resolveString("svn"));
        return adminPaths;
    }
}
