/*
 * Implements StatusVisitor with empty callbacks and an isCancelled that always returns false, so a
 * scan run with it goes to the end and discards every reported entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor that ignores all entries and is never cancelled.
 */
class NullStatusVisitor implements StatusVisitor {

  @Override
  public void onEntryStatus(@NotNull DetailedStatus status) {
  }

  @Override
  public void onFileChange(@NotNull PathStatus entry, @NotNull ChangeType renamePair) {
  }

  @Override
  public void onContentState(@NotNull GitStatusEntry attributed) {
  }

  @Override
  public boolean isCancelled() {
    return false;
  }
}
