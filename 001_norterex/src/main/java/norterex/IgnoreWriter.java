/*
 * Adds ignore patterns to Git ignore files for a list of paths. For each path it looks up the rule
 * prepared for that path in the per-repository map and picks the target file from location. It
 * then loads that file, adds the rule, removes duplicate patterns, saves it and tells the change
 * tracker which subtree to refresh.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class IgnoreWriter extends ListOperation {
    private final Map patterns;
    private final IgnoreLocation location;

    public IgnoreWriter(Collection fsPaths, Map patterns, IgnoreLocation location) {
        super(fsPaths);
        this.patterns = patterns;
        this.location = location;
    }

    @Override
    @Nullable
    protected EdtTask executeForFiles(List paths, RepositoryClient client, CommandOutputSink out, ChangeTracker changeTracker, ProgressSink progressSink, Flag cancellation) throws GitException {
        // The map must hold an entry for the client's repository, and each path must have a rule
        // in it, or requireNotNull fails.
        Map m = (Map)this.patterns.get(client.getRepository());
        Assertions.requireNotNull(m);
        LOG.debug("Ignore " + paths + " (pattern=" + m + ")");
        Iterator iterator = paths.iterator();

        while(iterator.hasNext()) {
            FsPath path = (FsPath)iterator.next();
            FsPath parent = path.requireParent();
            IgnoreRule p = (IgnoreRule)Assertions.requireNotNull(m.get(path));
            Path f;
            boolean isRoot;
            // excludesFile writes info/exclude under the resolved git dir, rootDir writes
            // .gitignore in the common dir, and parentDir writes .gitignore in the path's parent;
            // e.g. src/a.o goes to src/.gitignore.
            if (this.location == IgnoreLocation.excludesFile) {
                Repository6 r = client.openRepository();
                f = GitRepository.resolveGitDirOrSelf(r.getGitDir(), r.getFileSystem()).resolve("info/exclude");
                isRoot = true;
            } else if (this.location == IgnoreLocation.rootDir) {
                f = client.openRepository().getCommonDir().resolve(".gitignore");
                isRoot = true;
            } else {
                f = client.getRepository().toPath(parent).resolve(".gitignore");
                isRoot = false;
            }

            GitIgnoreFile ignoreFile;
            try {
                ignoreFile = GitIgnoreFile.load(f);
            } catch (IOException e) {
                // A read or write failure becomes a GitException naming the absolute path, and
                // processing stops there, leaving files saved for earlier paths.
                throw new GitException("Could not read file '" + PathUtils.getAbsolutePath(f) + "'.", e);
            }

            ignoreFile.addPattern(p);
            ignoreFile.removeDuplicates();

            try {
                ignoreFile.save();
                // A root-level file can affect the whole tree, so the refresh starts at ROOT;
                // otherwise only the parent's subtree is refreshed.
                if (isRoot) {
                    changeTracker.notifyPath(FsPath.ROOT, ChangeType.INFINITY, true);
                } else {
                    changeTracker.notifyPath(parent, ChangeType.INFINITY, true);
                }
            } catch (IOException e) {
                throw new GitException("Could not write file '" + PathUtils.getAbsolutePath(f) + "'.", e);
            }
        }

        return null;
    }
}
