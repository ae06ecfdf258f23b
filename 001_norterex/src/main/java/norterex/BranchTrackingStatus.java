/*
 * Holds seven values: one required CommitRef3, two ints, three optional CommitRef3 values and an
 * optional Sha1Digest. Its equals and hashCode both use all seven fields, so two instances built
 * from equal inputs are interchangeable as hash keys. The fields are final and only read through
 * getters, so an instance cannot change after it is built.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchTrackingStatus {

  private final CommitRef3 ref;
  private final CommitRef3 base;
  private final CommitRef3 head;
  private final int leftIndex;
  private final int rightIndex;
  private final CommitRef3 filter;
  private final Sha1Digest options;

  /**
   * The constructor is package-private, so instances can only be made within this package; ref
   * must not be null, and each of the other reference arguments may be null.
   */
  BranchTrackingStatus(@NotNull CommitRef3 ref,
           @Nullable CommitRef3 base,
           @Nullable CommitRef3 head,
           int leftIndex,
           int rightIndex,
           @Nullable CommitRef3 filter,
           @Nullable Sha1Digest options) {
    this.ref = ref;
    this.base = base;
    this.head = head;
    this.leftIndex = leftIndex;
    this.rightIndex = rightIndex;
    this.filter = filter;
    this.options = options;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final BranchTrackingStatus cacheKey = (BranchTrackingStatus) o;

    // The int fields are compared first; ref is compared with a direct equals because it is never
    // null, and the nullable fields use Objects.equals, so two nulls count as equal.
    return leftIndex == cacheKey.leftIndex &&
        rightIndex == cacheKey.rightIndex &&
        ref.equals(cacheKey.ref) &&
        Objects.equals(base, cacheKey.base) &&
        Objects.equals(head, cacheKey.head) &&
        Objects.equals(filter, cacheKey.filter) &&
        Objects.equals(options, cacheKey.options);
  }

  @Override
  public int hashCode() {
    // This hashes the same fields that equals compares, which keeps equal instances in the same
    // hash bucket.
    return Objects.hash(ref, base, head, leftIndex, rightIndex, filter, options);
  }

  public
  @NotNull
  CommitRef3 getRef() {
    return ref;
  }

  public
  @Nullable
  CommitRef3 getBase() {
    return base;
  }

  public
  @Nullable
  CommitRef3 getHead() {
    return head;
  }

  public int getLeftIndex() {
    return leftIndex;
  }

  public int getRightIndex() {
    return rightIndex;
  }

  public
  @Nullable
  CommitRef3 getFilter() {
    return filter;
  }

  public
  @Nullable
  Sha1Digest getOptions() {
    return options;
  }

}
