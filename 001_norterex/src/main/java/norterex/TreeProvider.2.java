package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens and closes repository trees ({@link CommitSpec}).
 */
public interface TreeProvider {
  /**
   * Opens the tree at {@code treeDirectory}.
   *
   * @param treeDirectory the base directory of the tree
   * @param treeChecker   the checker for the opened tree
   * @return the opened tree
   */
  @NotNull CommitSpec open(@NotNull Path treeDirectory, @NotNull TreeChecker treeChecker);

  /**
   * Closes `tree`, which must have been created by {@link #open}.
   *
   * @param tree the tree to close
   */
  void close(@NotNull CommitSpec tree);

}
