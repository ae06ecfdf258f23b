/*
 * Combines two flags so that either one being raised counts as raised, while a request change is
 * forwarded to both.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompositeFlag implements Flag {
  private final Flag left;
  private final Flag right;

  public CompositeFlag(@NotNull Flag left, @NotNull Flag right) {
    this.left = left;
    this.right = right;
  }

  @Override
  public boolean isRaised() {
    // Short-circuits, so right is not queried once left is already raised.
    return this.left.isRaised() || this.right.isRaised();
  }

  @Override
  public void setRequested(boolean requested) {
    this.left.setRequested(requested);
    this.right.setRequested(requested);
  }
}
