/*
 * Immutable Index entry that adds stage, object digest, conflict stage, three flags, two
 * timestamps, an optional chain of conflict slots and a valid flag to the name, digest and file
 * info held by IndexItem. The factories derive nodes from existing ones. matchesFields lets a
 * builder see that a parsed entry equals an existing node and keep that node.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A normal entry in the Index.
 */
public final class IndexEntryNode extends IndexItem implements IndexEntryView
{
  /**
   * Copies every field of old except parent, which is replaced. IndexParser uses this to attach a
   * longer conflict chain to a path it has already added.
   */
  public static IndexEntryNode withParent(IndexEntryNode old, ParentSlots parent)
  {
    return new IndexEntryNode(old.fileName, old.fileDigest, old.getFileInfo(), old.stage, old.entry, old.mode, old.assumeValid, old.intentToAdd, old.assumeUnchanged, old.type, old.createdTime, old.modifiedTimeNanos, parent, old.valid);
  }

  /**
   * Builds a plain merged entry: stage 0, FULLY_MERGED, all flags false, both times 0, no parent,
   * valid true. Name, digest and file info come from fileNode.
   */
  public static IndexEntryNode create(@NotNull IndexItem fileNode, @NotNull Sha1Digest entry, @NotNull GitFileMode type)
  {
    return new IndexEntryNode(fileNameOf(fileNode), fileDigestOf(fileNode), fileNode.getFileInfo(), 0, entry, ConflictStage.FULLY_MERGED, false, false, false, type, 0, 0, null, true);
  }

  private final int stage;
  /**
   * Object digest, exposed through getKey.
   */
  @NotNull final Sha1Digest entry;
  /**
   * Conflict stage of the entry; getMode returns the type field, not this one.
   */
  @NotNull final ConflictStage mode;
  private final boolean assumeValid;
  private final boolean intentToAdd;
  private final boolean assumeUnchanged;
  @NotNull final GitFileMode type;
  private final long createdTime;
  private final long modifiedTimeNanos;
  /**
   * Stage slots gathered for a conflicted path; null for an ordinary merged entry.
   */
  @Nullable final ParentSlots parent;
  private final boolean valid;

  IndexEntryNode(
    byte[] fileName,
    byte[] fileDigest,
    FsPath children,
    int stage,
    @NotNull Sha1Digest entry,
    @NotNull ConflictStage mode,
    boolean assumeValid,
    boolean intentToAdd,
    boolean assumeUnchanged,
    @NotNull GitFileMode type,
    long createdTime,
    long modifiedTimeNanos,
    @Nullable ParentSlots parent,
    boolean valid)
  {
    super(fileName, fileDigest, children);
    this.stage = stage;
    this.entry = entry;
    this.mode = mode;
    this.assumeValid = assumeValid;
    this.intentToAdd = intentToAdd;
    this.assumeUnchanged = assumeUnchanged;
    this.type = type;
    this.createdTime = createdTime;
    this.modifiedTimeNanos = modifiedTimeNanos;
    this.parent = parent;
    this.valid = valid;
  }

  @Override
  public int getStage()
  {
    return stage;
  }

  @Override
  public Sha1Digest getKey()
  {
    return entry;
  }

  @Override
  public boolean isAssumeValid()
  {
    return assumeValid;
  }

  @Override
  public boolean isIntentToAdd()
  {
    return intentToAdd;
  }

  @Override
  public boolean isAssumeUnchanged()
  {
    return assumeUnchanged;
  }

  @NotNull
  @Override
  public GitFileMode getMode()
  {
    return type;
  }

  @Override
  public long getCreatedTime()
  {
    return createdTime;
  }

  @Override
  public long getModifiedTimeNanos()
  {
    return modifiedTimeNanos;
  }

  @Nullable @Override
  public ParentSlots getParent()
  {
    return parent;
  }

  @Override
  public boolean isValid()
  {
    return valid;
  }

  /**
   * True when every field but the inherited name, digest and file info is equal.
   */
  public boolean matches(@NotNull IndexEntryNode old)
  {
    return matchesFields(old.stage, old.entry, old.mode, old.assumeValid, old.intentToAdd, old.assumeUnchanged, old.type, old.createdTime, old.modifiedTimeNanos, old.parent, old.valid);
  }

  /**
   * The enums are compared by identity, entry and parent with Objects.equals, and the primitives
   * directly.
   */
  public boolean matchesFields(int stage, @NotNull Sha1Digest entry, @NotNull ConflictStage mode, boolean assumeValid, boolean intentToAdd, boolean assumeUnchanged, @NotNull GitFileMode type, long createdTime, long modifiedTimeNanos, @Nullable ParentSlots parent, boolean valid)
  {
    return this.stage == stage && Objects.equals(this.entry, entry) && this.mode == mode && this.assumeValid == assumeValid && this.intentToAdd == intentToAdd && this.assumeUnchanged == assumeUnchanged && this.type == type && this.createdTime == createdTime && this.modifiedTimeNanos == modifiedTimeNanos && Objects.equals(this.parent, parent) && this.valid == valid;
  }
}
