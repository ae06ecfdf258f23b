/*
 * Pairs a block's range on the shared scroll axis with one range per pane, kept in an unmodifiable
 * view of the given list.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SyncBlock {
  final IntRange range;
  final List<IntRange> lines;

  public SyncBlock(int from, int to, @NotNull List<IntRange> lines) {
    this.range = new IntRange(from, to);
    this.lines = Collections.unmodifiableList(lines);
  }
}
