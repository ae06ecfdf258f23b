/*
 * Immutable record of one ref's label, the ref its lane is grouped under, its sort depth and its
 * primary flag; toString returns the label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchColorEntry {
  final CommitRef3 ref;
  final String label;
  @NotNull
  final CommitRef3 parentRef;
  final int depth;
  final boolean primary;

  protected BranchColorEntry(@NotNull CommitRef3 ref, @NotNull String label, @NotNull CommitRef3 parentRef, int nodeOffset, boolean primary) {
    this.ref = ref;
    this.label = label;
    this.parentRef = parentRef;
    this.depth = nodeOffset;
    this.primary = primary;
  }

  @Override
  public String toString() {
    return this.label;
  }
}
