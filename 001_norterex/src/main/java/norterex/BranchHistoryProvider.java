package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchHistoryProvider {
    
    public static final BranchHistoryProvider DEFAULT = new EmptyRefResolver();
    
    @NotNull
    List resolve(@NotNull RepoPaths paths, @NotNull Set items, @NotNull Repository4 scope, @NotNull Set branches);
    
    void save(@NotNull RepoPaths paths, @NotNull List commits, @NotNull RefMultimap refMap);
    
    @Nullable
    BranchTreeNode lookup(@NotNull RepoPaths paths, @NotNull ColumnRendererFactory factories, @NotNull Set awaited, @NotNull Set found);
}
