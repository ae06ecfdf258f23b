/*
 * Wraps a Checkable in a node of one NodeList. The constructor registers the entry, so creation
 * order is list order; neighbours are found through the owner until detach clears it, after which
 * getOwner, getPrevious and getNext return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeListEntry {

  private final Checkable content;
  @Nullable
  private NodeList owner;

  protected NodeListEntry(@NotNull NodeList owner, @NotNull Checkable content) {
    this.owner = owner;
    this.content = content;

    owner.register(this);
  }

  @Override
  @NotNull
  public final String toString() {
    @NotNull String result = content.toString();
    return result;
  }

  @Nullable
  public final NodeList getOwner() {
    return owner;
  }

  public final void detach() {
    owner = null;
  }

  @NotNull
  public final Checkable getContent() {
    Checkable result = content;
    return result;
  }

  @Nullable
  public final NodeListEntry getPrevious() {
    if (owner == null) {
      return null;
    }

    return owner.getPrevious(this);
  }

  @Nullable
  public final NodeListEntry getNext() {
    if (owner == null) {
      return null;
    }

    return owner.getNext(this);
  }

}
