package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens and closes repository trees ({@link Repository6}).
 */
public interface RepositoryTreeFactory {
  /**
   * Opens the tree at {@code treeDirectory}.
   *
   * @param treeDirectory the base directory of the tree
   * @param treeChecker   the checker for the opened tree
   * @return the opened tree
   */
  @NotNull Repository6 open(@NotNull Path treeDirectory, @NotNull TreeChecker treeChecker);

  /**
   * Closes `tree`, which must have been created by {@link #open}.
   *
   * @param tree the tree to close
   */
  void close(@NotNull Repository6 tree);

}
