/*
 * Mutable record for one stage of a three-way merge entry: change types and copy modes for base,
 * ours and theirs, plus added, deleted, modified, conflicted and renamed flags. The stage is fixed
 * at construction, while setEntries and setModes fill in the rest.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class MergeState extends ListSlot {
  /**
   * Looks only at the six nullable side values, not at the flags, so a state marked only added or
   * conflicted with every side null counts as unchanged.
   */
  public static boolean hasAnyChange(MergeState state) {
    return state.getBase() != null
      || state.getOurs() != null
      || state.getTheirs() != null
      || state.getBaseMode() != null
      || state.getTheirsMode() != null
      || state.getOursMode() != null;
  }

  private final int stage;
  private MergeSideChangeType base;
  private MergeSideChangeType ours;
  private MergeSideChangeType theirs;
  private boolean added;
  private boolean deleted;
  private CopyMode baseMode;
  private CopyMode oursMode;
  private CopyMode theirsMode;
  private boolean modified;
  private boolean conflicted;
  private boolean renamed;

  public MergeState(int stage) {
    this.stage = stage;
  }

  public int getStage() {
    return stage;
  }

  public @Nullable MergeSideChangeType getBase() {
    return base;
  }

  public @Nullable MergeSideChangeType getOurs() {
    return ours;
  }

  public @Nullable MergeSideChangeType getTheirs() {
    return theirs;
  }

  public boolean isAdded() {
    return added;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public @Nullable CopyMode getBaseMode() {
    return baseMode;
  }

  public @Nullable CopyMode getOursMode() {
    return oursMode;
  }

  public @Nullable CopyMode getTheirsMode() {
    return theirsMode;
  }

  public boolean isRenamed() {
    return renamed;
  }

  public boolean isModified() {
    return modified;
  }

  public boolean isConflicted() {
    return conflicted;
  }

  /**
   * Sides may be null, as in an entry absent on one side.
   */
  public void setEntries(@Nullable MergeSideChangeType base, @Nullable MergeSideChangeType ours, @Nullable MergeSideChangeType theirs,
      boolean renamed, boolean added, boolean deleted) {
    this.base = base;
    this.ours = ours;
    this.theirs = theirs;
    this.renamed = renamed;
    this.added = added;
    this.deleted = deleted;
  }

  /**
   * Both setters write renamed, so whichever runs last decides its value.
   */
  public void setModes(@Nullable CopyMode baseMode, @Nullable CopyMode oursMode, @Nullable CopyMode theirsMode, boolean renamed,
      boolean modified, boolean conflicted) {
    this.baseMode = baseMode;
    this.oursMode = oursMode;
    this.theirsMode = theirsMode;
    this.renamed = renamed;
    this.modified = modified;
    this.conflicted = conflicted;
  }
}
