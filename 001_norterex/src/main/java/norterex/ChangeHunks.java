/*
 * Holds one file's diff hunks together with the old and new file checkouts and optional block
 * details. Equality compares hunk lists pairwise with Chunk.sameAs and, unless told to ignore
 * them, both file identities. The details never take part in equality or hashing.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeHunks {
  private final List hunks;
  
  private final CheckoutParams oldFile;
  
  private final CheckoutParams newFile;

  @Nullable 
  private final DiffBlockApplier details;

  /**
   * Two nulls are equal and one null is not; with anyFile set only the hunks must match, so diffs
   * of different files can compare by content alone.
   */
  public static boolean equalsContent(@Nullable final ChangeHunks hunks1, @Nullable final ChangeHunks hunks2, final boolean anyFile) {
    if (hunks1 != null && hunks2 != null) {
      // Sizes must match first so that the index loop stays within both lists.
      int count = hunks1.hunks.size();
      if (count != hunks2.hunks.size())
        return false;
      for (int i = 0; i < count; i++) {
        if (!Chunk.sameAs((Chunk)hunks1.hunks.get(i), (Chunk)hunks2.hunks.get(i)))
          return false;
      }
      if (anyFile)
        return true;
      return (Objects.equals(hunks1.oldFile, hunks2.oldFile) && Objects
          .equals(hunks1.newFile, hunks2.newFile));
    }
    return (hunks1 == hunks2);
  }

  public ChangeHunks(@NotNull final List hunks_, @NotNull final CheckoutParams oldFile_, @NotNull final CheckoutParams newFile_, @Nullable final DiffBlockApplier details_) {
    this.hunks = hunks_;
    this.oldFile = oldFile_;
    this.newFile = newFile_;
    this.details = details_;
  }

  @Override
  public boolean equals(final Object object) {
    // Requiring the exact class keeps equality symmetric when a subclass is involved.
    if (object == null || object.getClass() != getClass())
      return false;
    return equalsContent(this, (ChangeHunks)object, false);
  }

  @Override
  public int hashCode() {
    return this.hunks.hashCode() ^ this.oldFile.hashCode() ^ this.newFile.hashCode();
  }

  @Override
  public String toString() {
    return this.hunks.toString();
  }

  @NotNull
  public List getHunks() {
    // Returns a read-only view over the stored list; the constructor keeps the caller's list
    // without copying it, so changes the caller makes to that list still show through.
    return Collections.unmodifiableList(this.hunks);
  }

  @NotNull
  public CheckoutParams getOldFile() {
    return this.oldFile;
  }

  @NotNull
  public CheckoutParams getNewFile() {
    return this.newFile;
  }

  @Nullable
  public DiffBlockApplier getDetails() {
    return this.details;
  }
}
