/*
 * Declares the contract for resolving, saving and looking up branch history data against
 * repository paths, with a shared default instance.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchHistoryProvider {
    
    /**
     * Default implementation, one EmptyRefResolver instance shared through this interface
     * constant.
     */
    public static final BranchHistoryProvider DEFAULT = new EmptyRefResolver();
    
    @NotNull
    List resolve(@NotNull RepoPaths paths, @NotNull Set<Sha1Digest> items, @NotNull Repository4 scope, @NotNull Set<? extends ExtendedRefListener> branches);
    
    void save(@NotNull RepoPaths paths, @NotNull List<? extends ExtendedRefListener> commits, @NotNull RefMultimap refMap);
    
    @Nullable
    BranchTreeNode lookup(@NotNull RepoPaths paths, @NotNull ColumnRendererFactory factories, @NotNull Set<BranchNode> awaited, @NotNull Set<BranchTreeNode> found);
}
