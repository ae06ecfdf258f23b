/*
 * Maps ref labels to theme colors. All five colors are looked up by key once, in the constructor.
 * getColorFor chooses among four of them by asking whether the label has a ref, whether auxiliary
 * highlighting is on for a recursive label, and whether the ref has a remote.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

final class RefColorScheme implements NodeColorSource {
  private final Color localBranchColor;
  private final Color remoteBranchColor;
  private final Color auxiliaryBranchColor;
  private final Color otherBranchColor;
  private final Color borderColor;
  /**
   * Starts false, so auxiliary coloring stays off until the setter enables it. A change affects
   * later getColorFor calls.
   */
  private boolean highlightAuxiliary;

  public RefColorScheme(@NotNull ThemeColorProvider provider) {
    localBranchColor = provider.getColor("graph.branch.local");
    remoteBranchColor = provider.getColor("graph.branch.remote");
    auxiliaryBranchColor = provider.getColor("graph.branch.auxiliary");
    otherBranchColor = provider.getColor("graph.branch.other");
    borderColor = provider.getColor("graph.ref.border");
  }

  @Override
  public Color getColorFor(GraphRefLabel refName) {
    // Labels are cast to RevisionRef, so any other non-null label type throws ClassCastException.
    RevisionRef revisionRef = (RevisionRef) refName;
    CommitRef3 ref = revisionRef.getRef();
    if (ref == null) {
      return otherBranchColor;
    } else if (highlightAuxiliary && revisionRef.isRecursive()) {
      return auxiliaryBranchColor;
    } else {
      return ref.hasRemote() ? remoteBranchColor : localBranchColor;
    }
  }

  @Override
  public Color getDefaultColor() {
    // The border color also serves as the default text color.
    return borderColor;
  }

  public boolean getHighlightAuxiliary() {
    return highlightAuxiliary;
  }

  public void setHighlightAuxiliary(boolean highlightAuxiliary) {
    this.highlightAuxiliary = highlightAuxiliary;
  }
}
