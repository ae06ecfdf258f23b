package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable, sorted list of the entries of an index snapshot or a cached tree, as built by
 * {@link IndexBuilder}.
 */
public final class EntryIndex
{
  /**
   * Shared by every caller of empty(); a zero-length array has nothing that can change.
   */
  private static final EntryIndex EMPTY = new EntryIndex(new IndexItem[0]);

  final IndexItem[] items;

  /**
   * The array is kept as given, not copied, so the caller must not change it afterwards.
   */
  EntryIndex(@NotNull IndexItem[] items)
  {
    this.items = items;
  }

  @NotNull
  public static EntryIndex empty()
  {
    return EMPTY;
  }

  public int getSize()
  {
    return items.length;
  }

  @NotNull
  public EntryIterator getEntries()
  {
    // Each call returns a new cursor that starts at the first entry.
    return new EntryIterator(items);
  }
}
