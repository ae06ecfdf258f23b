/*
 * Bundles what Submodules.load needs: a root path for the modules file, the config context used to
 * open it, the optional repository config, and the index used for change checks.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingTreeContext {
    private final RepoIndex tree;
    private final Path root;
    private final ConfigContext gitDir;
    /**
     * When null, load merges no config sections.
     */
    private final Config config;


    /**
     * Uses the repository's common dir as root and throws GitException when the repository has no
     * index.
     */
    public static WorkingTreeContext of(@NotNull Repository6 c) throws GitException {
        RepoIndex root = c.getIndex();
        if (root == null) {
            throw new GitException("Repository " + c.getDirectory() + " has no working tree.");
        }
        return new WorkingTreeContext(c.getCommonDir(), c.getFileSystem(), c.getConfig(), root);
    }

    public WorkingTreeContext(@NotNull Path root, @NotNull ConfigContext gitDir, @Nullable Config config, @NotNull RepoIndex tree) {
        this.root = root;
        this.gitDir = gitDir;
        this.config = config;
        this.tree = tree;
    }

    @NotNull
    public Path getRoot() {
        Path root = this.root;
        return root;
    }

    @NotNull
    public ConfigContext getGitDir() {
        ConfigContext gitDir = this.gitDir;
        return gitDir;
    }

    @Nullable
    public Config getConfig() {
        return config;
    }

    @NotNull
    public RepoIndex getWorkTree() {
        RepoIndex tree = this.tree;
        return tree;
    }
}
