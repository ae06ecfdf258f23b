package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the texts of a merge on the display thread for a BlockMerger: marks the changed rows of
 * the result, then pairs each side with the result. Leaves the pairs null when the texts changed
 * since the merger took its stamps or a pane is gone.
 */
final class MergeSideData implements Runnable {
   private final BlockMerger merger;
   private final DocumentView result;

   @Nullable DocumentPair pairA;
   @Nullable DocumentPair pairB;
   @Nullable List<ChangeFlagNode> resultFlags;
   boolean resultText;

   MergeSideData(@NotNull BlockMerger merger, @NotNull DocumentView result) {
      this.merger = merger;
      this.result = result;
   }

   @Override
   public void run() {
      // Returning here leaves pairA, pairB and resultFlags null and resultText false, so readers
      // must check them.
      if (merger.model.isAnyDisposed() || !merger.isUpToDate()) {
         return;
      }

      merger.context.applyStyle(result, result);
      resultFlags = BlockMerger.wrapAll(result);

      TextLines linesA = merger.model.getTextA().getLines();
      TextLines linesB = merger.model.getTextB().getLines();
      TextLines linesC = result.getLines();
      // The result is the right side of both pairs, so its changed rows line up with the right
      // lines.
      pairA = new DocumentPair(linesA, linesC);
      pairB = new DocumentPair(linesB, linesC);
      // resultText holds only when the result passes the analysis against both sides.
      resultText = TextLinesAnalyzer.analyze(linesA, linesC) && TextLinesAnalyzer.analyze(linesB, linesC);
   }
}
