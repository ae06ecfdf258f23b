/*
 * Immutable result of parsing one Index file: the built entry index, the root digest returned by
 * the parser, and the parse statistics. build can reuse nodes from a previous snapshot for entries
 * that did not change.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexSnapshot
{
  private final EntryIndex index;
  @Nullable
  private final Sha1Digest root;

  private final IndexStats stats;

  public static IndexSnapshot build(
    @NotNull Path indexPath,
    @Nullable IndexSnapshot previous,
    @NotNull Defaults monitor)
  {
    long start = System.currentTimeMillis();

    // orders entries of the same path by their stage
    IndexBuilder builder = new IndexBuilder(previous != null ? previous.index : null, (BiFunction<IndexEntryNode, IndexEntryNode, Boolean>)(a, b) -> a.mode.getNumber() < b.mode.getNumber());

    IndexParser processor = new IndexParser(builder, indexPath, monitor);
    // Drives IndexParser.process once per entry; the returned root may be null.
    Sha1Digest root = DirCacheParser.parseFile(indexPath, processor, false);
    EntryIndex index = builder.build();

    long end = System.currentTimeMillis();
    IndexStats stats = processor.stats;
    stats.durationMillis = end - start;
    return new IndexSnapshot(index, root, stats);
  }

  private IndexSnapshot(@NotNull EntryIndex index, @Nullable Sha1Digest root, IndexStats stats)
  {
    this.index = index;
    this.stats = stats;
    this.root = root;
  }

  /**
   * Counts every entry in the index, unlike stats.entryCount, which counts only nodes created in
   * this parse.
   */
  public int getEntryCount()
  {
    return index.getSize();
  }

  public IndexStats getStats()
  {
    return stats;
  }

  public EntryIterator getIndexData()
  {
    return index.getEntries();
  }

  @Nullable
  public Sha1Digest getRootEntry()
  {
    return root;
  }
}
