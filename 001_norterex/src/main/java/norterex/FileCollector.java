package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the visible files and folders below a tree node into the given lists, and tells how
 * many files it hid; returns null when there is no node.
 */
public interface FileCollector
{
   /**
    * The results go into files and paths; the returned value only tells how many files were
    * hidden.
    */
   @Nullable
   HiddenFilesInfo collectFiles(@Nullable RepoNode model, @NotNull List files, @NotNull List paths);
}
