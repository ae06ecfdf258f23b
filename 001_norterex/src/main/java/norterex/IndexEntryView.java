package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Index entry info for normal and master-entry of a conflict.
 */
public interface IndexEntryView extends CacheEntryInfo
{
  int getStage();

  boolean isAssumeValid();

  boolean isAssumeUnchanged();

  boolean isIntentToAdd();

  @NotNull
  @Override
  GitFileMode getMode();

  long getCreatedTime();

  long getModifiedTimeNanos();

  default long getModifiedTimeMillis()
  {
    // Integer division truncates, so 1999999 ns gives 1 ms.
    return getModifiedTimeNanos() / 1000000;
  }

  @Nullable
  ParentSlots getParent();

  boolean isValid();

  static boolean isComplete(@Nullable ParentSlots parent)
  {
    // False for null and for a chain without any slot.
    return parent != null && parent.hasAny();
  }

  /**
   * Resolves the Index-entry of given stage.
   *
   * @param item  Index-entry. Passing {@code null} helps to simply resolve items wrapping the Index-entry and having the same nullability.
   * @param stage the stage. Passing {@code null} helps to simply resolve items wrapping the stage and having the same nullability.
   * @return Index-entry belonging to given stage or {@code null}.
   */
  @Nullable
  static CacheEntryInfo resolve(@Nullable IndexEntryView item, @Nullable ConflictStage stage)
  {
    if (item == null || stage == null)
      return item;

    ParentSlots parent = item.getParent();
    // Only an entry without a conflict chain is its own merged version.
    if (stage == ConflictStage.FULLY_MERGED && parent == null)
      return item;
    // If a chain exists the stage is looked up in it, so a stage that is not present gives null.
    return parent != null ? parent.get(stage) : null;
  }

  @Nullable
  static Sha1Digest entryOf(@Nullable IndexEntryView item)
  {
    return item != null ? item.getKey() : null;
  }

  @Nullable
  static GitFileMode typeOf(@Nullable IndexEntryView item)
  {
    return item != null ? item.getMode() : null;
  }

  @Nullable
  static ParentSlots parentOf(@Nullable IndexEntryView item)
  {
    return item != null ? item.getParent() : null;
  }

  FsPath getFileInfo();
}
