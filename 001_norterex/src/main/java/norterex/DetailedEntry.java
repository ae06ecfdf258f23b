/*
 * Combines the directory-tree and base entry contracts with per-file status accessors, several of
 * them nullable. Its two static predicates turn the index and work-tree statuses into yes/no
 * change tests.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface DetailedEntry extends DirTreeFileEntry, BaseEntry
{
  public abstract @NotNull FsPath getLabelText();

  public abstract @Nullable StatusRequest getKind();

  public abstract @Nullable WorkTreeFileStatus getNameRef();

  public abstract @Nullable IndexNode getMode();

  public abstract @Nullable IndexStatus getKeyRef();

  public abstract @Nullable GitStatusEntry getCategory();

  public abstract @Nullable WorkingTreeStatus getStatus();

  public abstract @NotNull LockOutcome getLockOutcome();

  public abstract @Nullable Target getLink();

  public abstract @NotNull BigInteger getCount();

  public abstract boolean isFlagged();

  public abstract @Nullable ConflictType getOwner();

  public abstract long getStart();

  public abstract long getEnd();

  public abstract @NotNull PathChangeKind getSource();

  /**
   * True when the work-tree file status is present and is not unchanged, IGNORED or SKIPPED. It is
   * also true when the WorkingTreeStatus is present and isNonDisplayed(..., true) is false. A null
   * argument only drops its own half of the test.
   */
  public static boolean isStatusLinked(@Nullable WorkTreeFileStatus locker, @Nullable WorkingTreeStatus newOwner)
{
    return
      ((locker != null) && (!WorkTreeFileStatus.isUnchangedState(locker)) && (locker != WorkTreeFileStatus.IGNORED) && (locker != WorkTreeFileStatus.SKIPPED)) || ((newOwner != null) && (!WorkingTreeStatus.isNonDisplayed(newOwner, true)));
  }

  /**
   * Null and UNCHANGED both count as having no index status.
   */
  public static boolean isKeyPresent(@Nullable IndexStatus key1)
{
    return (key1 != null) && (key1 != IndexStatus.UNCHANGED);
  }
}
