package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds an {@link EntryIndex} from entries added in increasing unsigned key order. Each entry is
 * made by a factory, which gets the entry of the previous index with the same key, if any, so
 * unchanged entries can be kept; a key equal to the last one added replaces that entry.
 */
final class IndexBuilder
{
  interface Factory
  {
    /**
     * @param node the entry with the same key: the one added just before, or the previous index's
     *             entry; null if there is none
     */
    @NotNull
    IndexItem create(@Nullable IndexItem node, @NotNull FsPath path, @NotNull Key key);
  }

  /**
   * The raw bytes of a new entry: fileName is the path, fileDigest the key as added.
   */
  static final class Key
  {
    final byte[] fileName;
    final byte[] fileDigest;

    Key(byte[] fileName, byte[] fileDigest)
    {
      this.fileName = fileName;
      this.fileDigest = fileDigest;
    }
  }

  private final IndexItem[] previous;
  // tells whether the first entry sorts before the second one of the same key
  private final BiFunction sameKeyOrder;
  private final List<IndexItem> items = new ArrayList<>();
  private final PathDecoderImpl decoder = new PathDecoderImpl();
  /**
   * Cursor into previous; every entry before it has already matched a key or been passed over.
   */
  private int previousPosition;

  IndexBuilder(@Nullable EntryIndex previous, @NotNull BiFunction sameKeyOrder)
  {
    // Without a previous index every entry is made fresh.
    this.previous = previous != null ? previous.items : new IndexItem[0];
    this.sameKeyOrder = sameKeyOrder;
  }

  /**
   * Adds the entry for key, whose first length bytes are the path; returns the entry made by the
   * factory.
   */
  @NotNull
  IndexItem add(byte[] key, int length, @NotNull Factory factory)
  {
    // A key equal to the last one added replaces that entry instead of adding a second.
    IndexItem last = items.isEmpty() ? null : items.getLast();
    if (last != null && Arrays.equals(last.fileDigest, key)) {
      // The replaced entry's path and bytes are kept, and the cursor into the previous index does
      // not move.
      IndexItem replacement = factory.create(last, last.getFileInfo(), new Key(last.fileName, last.fileDigest));
      // A replacement must not sort before the entry that it replaces.
      Assertions.assertTrue(!Boolean.TRUE.equals(sameKeyOrder.apply(replacement, last)));
      items.set(items.size() - 1, replacement);
      return replacement;
    }

    // Keys must come in increasing unsigned order; a smaller key after a larger one finds no
    // previous entry.
    IndexItem old = findPrevious(key);
    IndexItem item;
    if (old != null) {
      // The previous entry's path and bytes are shared.
      item = factory.create(old, old.getFileInfo(), new Key(old.fileName, old.fileDigest));
    } else {
      // The key array is shared when the whole key is the path, so callers must not reuse it
      // afterwards.
      byte[] fileName = length == key.length ? key : Arrays.copyOf(key, length);
      // For key "dir/" with length 3, fileName is "dir" and fileDigest stays "dir/".
      item = factory.create(null, decoder.decode(key, length), new Key(fileName, key));
    }
    items.add(item);
    return item;
  }

  @NotNull
  EntryIndex build()
  {
    // Entries keep the order they were added in, which is key order when callers follow that rule.
    return new EntryIndex(items.toArray(new IndexItem[0]));
  }

  /**
   * Both the previous entries and the added keys are sorted, so the cursor only moves forward.
   */
  @Nullable
  private IndexItem findPrevious(byte[] key)
  {
    while (previousPosition < previous.length) {
      int comparison = Arrays.compareUnsigned(previous[previousPosition].fileDigest, key);
      // The previous entry sorts after the key: no match, and the cursor stays there for later
      // keys.
      if (comparison > 0)
        return null;
      // Smaller previous entries are passed over for good; a matching one is consumed too.
      previousPosition++;
      if (comparison == 0)
        return previous[previousPosition - 1];
    }
    return null;
  }
}
