/*
 * Hands out DisjointSetNodes numbered 0, 1, 2 and so on in creation order, and shares one
 * SlotCache whose version rises on each acquireCounter call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates {@link DisjointSetNode}s with increasing indices.
 */
class DisjointSetNodeFactory {
  private final SlotCache counter = new SlotCache();
  private int nextId;

  public DisjointSetNodeFactory() {}

  public DisjointSetNode newNode(@NotNull Object object) {
    return new DisjointSetNode(nextId++, object, this);
  }

  public SlotCache acquireCounter() {
    counter.version++;
    return counter;
  }
}
