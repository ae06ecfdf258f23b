/*
 * A chunk preference that returns true when longerChunks favours chunk1. It also returns true when
 * chunk2 starts after a line break on either side and chunk1 does not. A start counts as after a
 * break when it is 0, or when the characters between the previous unit's start and its own contain
 * '\r' or '\n'.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LineBreakComparator implements ChunkPreference
{
  private final SequencePair context;

  protected LineBreakComparator(SequencePair context) {
    this.context = context;
  }

  // prefers chunks that start right after a line break
  @Override
  public boolean isBetter(@NotNull Chunk chunk1, @NotNull Chunk chunk2, Chunk tailPrev, Chunk tailReplacement) {
    if (ChunkPreference.longerChunks.isBetter(chunk1, chunk2, tailPrev, tailReplacement)) {
      return true;
    }
    int match1 = touchesLineBreak(chunk1) ? 1 : 0;
    int match2 = touchesLineBreak(chunk2) ? 1 : 0;
    if (match2 > match1) {
      return true;
    }
    return ChunkPreference.longerChunks.isBetter(chunk1, chunk2, tailPrev, tailReplacement);
  }

  private boolean touchesLineBreak(Chunk chunk) {
    return lineHasEol(chunk.getStart1(), context.getLeft()) || lineHasEol(chunk.getStart2(), context.getRight());
  }

  private boolean lineHasEol(int index, TextSequence seq) {
    if (index == 0) {
      return true;
    }
    String buf = seq.getText();
    // The index is mapped through getKeptIndex before line starts are taken, and the assertion
    // requires the previous unit to start strictly earlier.
    int lineIndex = seq.getKeptIndex(index);

    int match = seq.getLineStart(lineIndex);
    int prev = seq.getLineStart(lineIndex - 1);
    Assertions.assertTrue(match > prev);
    for (int i = match - 1; i >= prev; i--) {
      final char ch = buf.charAt(i);
      if (ch == '\r' || ch == '\n') {
        return true;
      }
    }

    return false;
  }
}
