/*
 * Read view of a VCS node: its repository, paths, tree part, timestamp and two resource ranges,
 * all declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface VcsNode extends NodeInfo {
    @Override
    @NotNull
    ScopedRepo getRepository();

    @NotNull
    FsPath getPath2();

    @NotNull
    FsPath getTreeRef();

    @NotNull
    TreeNode4 getPart();

    @NotNull
    ResourceRef getDirectRange();

    @NotNull
    NestingLevel getTimestamp();

    @NotNull
    ResourceRef getIndirectRange();
}
