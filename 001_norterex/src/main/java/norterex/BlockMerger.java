/*
 * Computes the change blocks of a three-way merge as a cancellable task. merge records the
 * modification times of all three documents and gets the two side/result line pairs through
 * MergeSideData. collectBlocks then groups each pair's diff ranges around runs of changed result
 * lines. CompareBlockBuilder builds a comparison result for each pair, and both results go to the
 * MergeCallback. isUpToDate compares the recorded times with the current ones to tell whether any
 * text changed since the last merge started.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class BlockMerger implements StoppableTask {
   final MergeModel model;
   final StyleUpdater context;
   private final MergeCallback callback;
   private final LineCompareOptions compareOptions;
   /**
    * Modification times captured at the start of merge. All three stay 0 until a merge runs, and
    * isUpToDate compares against them.
    */
   private long stampA;
   private long stampB;
   private long stampC;

   public BlockMerger(@NotNull MergeModel model, @NotNull StyleUpdater context, @NotNull MergeCallback callback, @NotNull LineCompareOptions compareOptions) {
      this.model = model;
      this.context = context;
      this.callback = callback;
      this.compareOptions = compareOptions;
   }

   @Override
   public String getName() {
      return "Merge-Blocks";
   }

   @Override
   public void run2(@NotNull Flag flag) {
      // A raised flag surfaces here as DiffCancelledException. It is swallowed, so cancellation
      // ends the task quietly without calling the callback.
      try {
         this.merge(flag);
      } catch (DiffCancelledException ignored) {
      }
   }

   boolean isUpToDate() {
      long timeA = this.model.getTextA().getModifiedTime();
      long timeB = this.model.getTextB().getModifiedTime();
      long timeC = this.model.getTextC().getModifiedTime();
      return timeA == this.stampA && timeB == this.stampB && timeC == this.stampC;
   }

   private void merge(Flag flag) throws DiffCancelledException {
      // Times are recorded before the diff runs, so an edit made while the merge is in progress
      // leaves isUpToDate false afterwards.
      this.stampA = this.model.getTextA().getModifiedTime();
      this.stampB = this.model.getTextB().getModifiedTime();
      DocumentView textC = this.model.getTextC();
      this.stampC = textC.getModifiedTime();
      MergeSideData sideData = new MergeSideData(this, textC);
      // sideData goes through DisplayManager.syncExec before its pairs are read. If either pair is
      // still null afterwards, nothing is computed and the callback is not invoked.
      DisplayManager.syncExec(sideData);
      if (sideData.pairA != null && sideData.pairB != null) {
         // collectBlocks fills these with only the combined ranges. They are then passed to
         // compareBlocks along with the full range lists.
         Set<LineRange> rangesA = new HashSet<>();
         Set<LineRange> rangesB = new HashSet<>();
         // Polled throughout the diff so that raising the flag aborts the work with
         // DiffCancelledException.
         CancellationChecker checker = () -> {
            if (flag.isRaised()) {
               throw new DiffCancelledException();
            }
         };

         Language mode = this.model.getMode();
         List<LineRange> changesA = this.collectBlocks(sideData.pairA, rangesA, checker, sideData.resultFlags);
         List<LineRange> changesB = this.collectBlocks(sideData.pairB, rangesB, checker, sideData.resultFlags);
         Pair<List<ChangeFlagNode>, DiffBlockApplier> resultA = CompareBlockBuilder.compareBlocks(
            sideData.pairA.getLeftLines(), sideData.pairA.getRightLines(), mode, changesA, rangesA, this.compareOptions, sideData.resultText, true, checker
         );
         Pair<List<ChangeFlagNode>, DiffBlockApplier> resultB = CompareBlockBuilder.compareBlocks(
            sideData.pairB.getLeftLines(), sideData.pairB.getRightLines(), mode, changesB, rangesB, this.compareOptions, sideData.resultText, true, checker
         );
         // Reached only when both comparisons finish without cancellation. This task is passed
         // along so the receiver can call isUpToDate on it.
         this.callback.onMergeComplete(resultA.first, resultB.first, resultA.second, resultB.second, this);
      }
   }

   // Joins all diff ranges that touch one run of changed result lines into a single range.
   private List<LineRange> collectBlocks(
      @NotNull DocumentPair pair, @NotNull Set<LineRange> rangeSet, @NotNull CancellationChecker checker, @NotNull List<ChangeFlagNode> flagNodes
   ) throws DiffCancelledException {
      WhitespaceNormalizer settings = this.compareOptions.toComparisonSettings();
      BlockDiffer differ = new BlockDiffer(pair, settings, checker, this.compareOptions.getCompareBlockBuildOptions().getCoalesceNearbyChangeBlocks());
      List<LineRange> ranges = differ.getBlocks();
      if (ranges.isEmpty()) {
         return ranges;
      } else {
         // Result flags are indexed by right-side line number, so flagNodes must hold at least as
         // many entries as the right side has lines. indexA walks the ranges and indexB walks the
         // result lines, and neither moves backwards.
         int count = pair.getRightLines().size();
         int indexA = 0;
         int indexB = 0;
         ArrayList tmp = new ArrayList();

         while (true) {
            int runStart = -1;

            // Finds the start of the next run of changed result lines. runStart stays -1 when no
            // changed line remains.
            while (indexB < count) {
               if (flagNodes.get(indexB).isChanged()) {
                  runStart = indexB;
                  break;
               }

               indexB++;
            }

            // Ranges that end before the run are copied unchanged. Once no run is left, every
            // remaining range is copied.
            while (indexA < ranges.size() && (runStart == -1 || ranges.get(indexA).getRightEnd() < runStart)) {
               LineRange range = ranges.get(indexA);
               tmp.add(range);
               indexA++;
            }

            // With no further run, or no range left to merge into it, the copied list is the
            // result.
            if (runStart == -1 || indexA == ranges.size()) {
               return tmp;
            }

            int runEnd = runStart;

            while (indexB < count && flagNodes.get(indexB).isChanged()) {
               runEnd = indexB++;
            }

            int startIndex = indexA;
            LineRange firstRange = ranges.get(indexA);
            int left = firstRange.getLeftStart();
            int start = firstRange.getRightStart();

            while (indexA < ranges.size() && ranges.get(indexA).getRightStart() <= runEnd) {
               indexA++;
            }

            // If the first range already starts after the run, indexA does not move, and that
            // single range is emitted as the combined one.
            boolean lastIndex = indexA > startIndex;
            int endIndex = lastIndex ? indexA - 1 : indexA;
            LineRange lastRange = ranges.get(endIndex);
            int leftEnd = lastRange.getLeftEnd();
            int rightEnd = lastRange.getRightEnd();
            // A combined range that ends exactly one line past the run, and reaches the last line
            // of both sides, is pulled back by one result line.
            if (rightEnd > runEnd && rightEnd == runEnd + 1 && leftEnd == pair.getLeftLines().size() - 1 && rightEnd == count - 1) {
               rightEnd--;
            }

            LineRange combined = new LineRange(left, leftEnd, start, rightEnd);
            tmp.add(combined);
            rangeSet.add(combined);
            // Scanning resumes after the last merged range; indexB already sits past the run.
            indexA = endIndex + 1;
         }
      }
   }

   /**
    * Returns one ChangeFlagNode per row of the document. Each line object is cast, and
    * requireNotNull rejects a null row.
    */
   static List<ChangeFlagNode> wrapAll(DocumentView document) {
      List<ChangeFlagNode> result = new ArrayList<>();

      for (int i = 0; i < document.getRowCount(); i++) {
         result.add(Assertions.requireNotNull((ChangeFlagNode)document.getLine(i)));
      }

      return result;
   }
}
