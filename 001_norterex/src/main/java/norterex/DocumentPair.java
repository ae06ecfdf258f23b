/*
 * Pairs a left and a right TextLines so a diff can read both sides and build a
 * whitespace-normalized comparison of them. BlockMerger hands it to BlockDiffer and uses the right
 * side's size as its result-line count.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DocumentPair implements TwoSidedLinesFactory {
   private final TextLines leftLines;
   private final TextLines rightLines;

   public DocumentPair(@NotNull TextLines leftLines, @NotNull TextLines rightLines) {
      this.leftLines = leftLines;
      this.rightLines = rightLines;
   }

   @NotNull
   @Override
   public NormalizedLineComparison createComparison(@NotNull WhitespaceNormalizer normalizer) {
      return NormalizedLineComparison.create(this.leftLines, this.rightLines, normalizer);
   }

   @NotNull
   @Override
   public TextLines getLeftLines() {
      return this.leftLines;
   }

   @NotNull
   @Override
   public TextLines getRightLines() {
      return this.rightLines;
   }
}
