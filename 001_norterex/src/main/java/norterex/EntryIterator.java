package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Cursor over the entries of an {@link EntryIndex} in their sorted order. peek shows the current
 * entry without moving on; next returns it and moves on.
 */
public final class EntryIterator
{
  private final IndexItem[] items;
  /**
   * Starts at 0 and never goes beyond items.length.
   */
  private int position;

  EntryIterator(IndexItem[] items)
  {
    this.items = items;
  }

  public boolean hasNext()
  {
    return position < items.length;
  }

  /**
   * The current entry, or null after the last one.
   */
  @Nullable
  public IndexItem peek()
  {
    return position < items.length ? items[position] : null;
  }

  /**
   * Returns the current entry and moves on; null after the last one.
   */
  @Nullable
  public IndexItem next()
  {
    // At the end this returns null and the position stays where it is.
    IndexItem item = peek();
    advance();
    return item;
  }

  public void advance()
  {
    // The guard keeps the position at items.length at most, so extra calls at the end change
    // nothing.
    if (position < items.length)
      position++;
  }
}
