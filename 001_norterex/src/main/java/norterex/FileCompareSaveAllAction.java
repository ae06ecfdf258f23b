package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks which changed sides of a file comparison to save. When the comparison is about to close,
 * the changes may also be discarded.
 *
 * @see FileCompareSession
 */
final class FileCompareSaveAllAction extends SaveChangesDialog {

  /**
   * The entry of the left side; null when that side is unchanged.
   */
  @Nullable
  private final ModifiedTracker left;

  /**
   * The entry of the right side; null when that side is unchanged.
   */
  @Nullable
  private final ModifiedTracker right;

  /**
   * @param allowDiscard offers to discard the changes, for a comparison that is about to close
   */
  FileCompareSaveAllAction(boolean leftChanged, boolean rightChanged, boolean allowDiscard, @NotNull ShellScope scope) {
    super("scFileCompareSaveChanges", allowDiscard, scope);
    // Only a changed side gets an entry. An unchanged side stays null, which isLeftModified and
    // isRightModified read as not to save.
    left = leftChanged ? addEntry("Left file", true, false, null) : null;
    right = rightChanged ? addEntry("Right file", true, false, null) : null;
  }

  /**
   * Shows the dialog; the callback gets 2 for Save and for Discard Changes, -1 for Cancel.
   */
  void execute(@NotNull OptionHandler callback) {
    show(callback);
  }

  /**
   * @return true when the left side is changed and chosen to be saved
   */
  boolean isLeftModified() {
    // A side without an entry never counts as to be saved, whatever the dialog returned.
    return left != null && left.isModified();
  }

  /**
   * @return true when the right side is changed and chosen to be saved
   */
  boolean isRightModified() {
    return right != null && right.isModified();
  }

  @Override
  protected void prepareAndShow() {
    // The entries are fixed once built; the Save button follows their check boxes through
    // editorChanged.
  }
}
