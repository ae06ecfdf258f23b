/*
 * Root-capable VCS node that adds a FileStatus, direct and indirect Reachability values and a
 * shadowed flag to the base node; its status and target are the base class's direct and indirect
 * ResourceRefs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DefaultVcsNode extends AbstractVcsNode implements RootVcsNode {
    private final FileStatus rootNode;
    private final Reachability directReach;
    private final Reachability indirectReach;
    private final boolean shadowed;

    public DefaultVcsNode(FsPath path, FsPath repoPath, FsPath vcsPath, FsPath rawPath, @NotNull TreeNode4 part, FileStatus rootNode, Reachability directReach, Reachability indirectReach, boolean shadowed, @NotNull NestingLevel timestamp) {
        super(path, repoPath, vcsPath, rawPath, part, timestamp);
        // With assertions enabled, the node's path must lie at or below the part's object id.
        Assertions.assertTrue(!WorkTreeModel.assertionsEnabled || part.getObjectId().isUnderOrSame(path));
        this.rootNode = rootNode;
        this.directReach = directReach;
        this.indirectReach = indirectReach;
        this.shadowed = shadowed;
    }

    @Override
    @NotNull
    public FileStatus getKey2() {
        return this.rootNode;
    }

    @Override
    public Reachability getGitDir() {
        return this.directReach;
    }

    @Override
    public Reachability getWorkTreeDir() {
        return this.indirectReach;
    }

    public ResourceRef getRange() {
        return this.getDirectRange();
    }

    @Override
    public boolean isClean() {
        // getPath returns the VCS path, so a node counts as clean exactly when its VCS path is the
        // root.
        return this.getPath().isRoot();
    }

    public boolean isShadowed() {
        return this.shadowed;
    }

    @Override
    @NotNull
    public TreeProvider getTarget() {
        return super.getIndirectRange();
    }

    @Override
    public TaskContext getStatus() {
        return this.getRange();
    }
}
