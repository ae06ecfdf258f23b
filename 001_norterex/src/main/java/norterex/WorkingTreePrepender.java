package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Hook that puts Working Tree and Index items in front of a log list.
 */
public interface WorkingTreePrepender {
  /**
   * no op implementation
   */
  WorkingTreePrepender EMPTY = new WorkingTreePrepender() {
    @Nullable
    @Override
    public RefSelector prependWorkingTree( List flags, LogUpdater updater) {
      // No items are prepended and no selector is returned.
      return null;
    }
  };

  /**
   * Prepends the Working Tree and Index items for the given list.
   */
  @Nullable
  RefSelector prependWorkingTree(List flags, LogUpdater updater);
}
