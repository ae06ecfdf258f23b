/*
 * Answers per-ref layout questions for color assignment. A ref is visible if it is HEAD or
 * headRef, and the tip is tipRef. getParentRef reads the upstream-keyed map and returns null for a
 * ref that nothing tracks.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefLayout {
  private final CommitRef3 headRef;
  private final CommitRef3 tipRef;
  private final Map parentRefs;

  protected RefLayout(@Nullable CommitRef3 headRef, @Nullable CommitRef3 tipRef, @NotNull Map parentRefs) {
    this.headRef = headRef;
    this.tipRef = tipRef;
    this.parentRefs = parentRefs;
  }

  protected boolean isVisible(CommitRef3 ref) {
    return ref.isHead() || ref.equals(this.headRef);
  }

  protected boolean isTip(CommitRef3 ref) {
    return ref.equals(this.tipRef);
  }

  protected CommitRef3 getParentRef(CommitRef3 ref) {
    return (CommitRef3)this.parentRefs.get(ref);
  }
}
