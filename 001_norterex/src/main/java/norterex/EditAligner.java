/*
 * Aligns two line sequences by dynamic programming inside a diagonal band. align fills a score and
 * a direction for each cell (i, j), which covers the first i lines of A and the first j lines of
 * B; only cells with |i - j| <= band are filled. traceback then follows the directions back from
 * the best end cell and builds a DiffChunk that uses nulls as gap placeholders.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Banded Needleman-Wunsch style alignment of two line sequences.
 */
public class EditAligner {
  private final StringSequence sequenceA;
  private final StringSequence sequenceB;
  private final BandTable scores;
  private final int lengthA;
  private final int lengthB;
  private final int band;

  public static EditAligner align(StringSequence sequenceA, StringSequence sequenceB, int band,
                                  WeightFunction weightFunction) {
    final int lengthA = sequenceA.size();
    final int lengthB = sequenceB.size();
    BandTable scores = new BandTable(lengthA, band);
    // Origin (0, 0) scores 0; traceback stops when it reaches this cell, so its direction is never
    // read.
    scores.set(0, 0, 0);
    scores.setDirection(0, 0, (byte) 0);
    final HashedLine[] hashedA = new HashedLine[lengthA];
    for (int i = 0; i < hashedA.length; i++) {
      hashedA[i] = new HashedLine(sequenceA.get(i));
    }
    final HashedLine[] hashedB = new HashedLine[lengthB];
    for (int i = 0; i < hashedB.length; i++) {
      hashedB[i] = new HashedLine(sequenceB.get(i));
    }
    for (int i = 1; i <= lengthA; i++) {
      // j stays within 1..lengthB and within i - band..i + band; e.g. band 2 at i = 5 visits j =
      // 3..7.
      for (int j = Math.max(1, i - band); j <= Math.min(lengthB, i + band); j++) {
        int matchWeight = weightFunction.weigh (hashedA[i - 1], hashedB[j - 1]);
        // Integer.MIN_VALUE marks predecessors outside the table or the band
        int leftWeight = i >= 2 && j >= 2 || i == 1 && j == 1 ? scores.get(i - 1, j - 1) + matchWeight : Integer.MIN_VALUE;
        int verWeight = i >= 2 && scores.inBand(i - 1, j) ? scores.get(i - 1, j) + weightFunction.getGapWeight() : Integer.MIN_VALUE;
        int horWeight = j >= 2 && scores.inBand(i, j - 1) ? scores.get(i, j - 1) + weightFunction.getGapWeight() : Integer.MIN_VALUE;
        // insert the best
        int bestWeight = Math.max(leftWeight, Math.max(verWeight, horWeight));
        scores.set(i, j, bestWeight);
        // directions: 8 = from (i - 1, j - 1), 4 = from (i - 1, j), 2 = from (i, j - 1)
        scores.setDirection(i, j, leftWeight == bestWeight ? (byte) 8
                                                           : verWeight == bestWeight ? (byte) 4 : (byte) 2);
      }
    }
    return new EditAligner(sequenceA, sequenceB, scores, lengthA, lengthB, band);
  }

  private EditAligner(StringSequence sequenceA,
                      StringSequence sequenceB,
                      BandTable scores,
                      int lengthA,
                      int lengthB,
                      int band) {
    this.sequenceA = sequenceA;
    this.sequenceB = sequenceB;
    this.scores = scores;
    this.lengthA = lengthA;
    this.lengthB = lengthB;
    this.band = band;
  }

  /**
   * Traces the best-scoring path back from the last row or column of the table.
   * Returns null if there is no such path.
   */
  @Nullable
  public DiffChunk traceback() {
    int bestScore = Integer.MIN_VALUE;
    int bestI = 0;
    int bestJ = 0;
    // the bottom right corner, if it lies within the band
    if (lengthA - lengthB <= band && lengthB - lengthA <= band && lengthA > 0 && lengthB > 0) {
      int score_alen_blen = scores.get(lengthA, lengthB);
      if (score_alen_blen > bestScore) {
        bestScore = score_alen_blen;
        bestI = lengthA;
        bestJ = lengthB;
      }
    }
    int bla1_diff = lengthA - lengthB;
    // Simplifies to k from max(1, lengthB - band) to min(lengthA - 1, lengthB + band), the in-band
    // cells of the last column; e.g. lengthA 10, lengthB 7, band 2 gives k = 5..9.
    int bla1_from = Math.max(1, lengthA - band - bla1_diff);
    int bla1_to = Math.min(lengthA - 1, lengthA + band - bla1_diff);
    for (int k = bla1_from; k <= bla1_to; k++) {
      int score_k_blen = scores.get(k, lengthB);
      if (score_k_blen > bestScore) {
        bestScore = score_k_blen;
        bestI = k;
        bestJ = lengthB;
      }
    }
    int bla2_diff = lengthA - lengthB;
    // Likewise k runs from max(1, lengthA - band) to min(lengthB - 1, lengthA + band); with 10, 7
    // and 2 that is 8..6, which is empty. Because the comparison is a strict >, ties keep the
    // corner first, then the column, then the row.
    int bla2_from = Math.max(1, lengthB - band + bla2_diff);
    int bla2_to = Math.min(lengthB - 1, lengthB + band + bla2_diff);
    for (int k = bla2_from; k <= bla2_to; k++) {
      int score_alen_k = scores.get(lengthA, k);
      if (score_alen_k > bestScore) {
        bestScore = score_alen_k;
        bestI = lengthA;
        bestJ = k;
      }
    }
    if (bestScore == Integer.MIN_VALUE) {
      // no end cell has a score
      return null;
    }
    List<String> linesA = new ArrayList<>();
    List<String> linesB = new ArrayList<>();
    int i = bestI;
    int j = bestJ;
    // Each step appends one entry to both lists, a line or a null on the gap side, so the two
    // lists stay equal in length; any direction other than 8, 4 or 2 raises BugException.
    while (i > 0 || j > 0) {
      byte corner = scores.getDirection(i, j);
      if (corner == 8) {
        i--;
        j--;
        linesA.add(sequenceA.get(i));
        linesB.add(sequenceB.get(j));
      } else if (corner == 4) {
        i--;
        linesA.add(sequenceA.get(i));
        linesB.add(null);
      } else if (corner == 2) {
        j--;
        linesA.add(null);
        linesB.add(sequenceB.get(j));
      } else {
        throw new BugException();
      }
    }
    // The steps were collected from end to start, so both lists are reversed into reading order.
    Collections.reverse(linesA);
    Collections.reverse(linesB);
    return linesA.size() > 0 && linesB.size() > 0
            ? new DiffChunk(linesA.toArray(new String[]{}),
            linesB.toArray(new String[]{}),
            i, bestI - 1, j, bestJ - 1)
            : null;
  }
}
