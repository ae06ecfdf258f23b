/*
 * Immutable bundle of line-comparison settings, turned into the two objects a comparison needs.
 * createComparator picks a DiffAlgorithm and toComparisonSettings builds a WhitespaceNormalizer.
 * Five tuning values are read from properties once, at class initialisation, into static fields.
 * Three of them go unchanged into every algorithm. The threshold ratio and the
 * small-identical-equal limit serve only as defaults for the six-argument constructor. sameOptions
 * decides whether two instances would compare alike, and DEFAULT supplies a plain baseline.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LineCompareOptions
{
   /**
    * Read once at class load, so the default of 50 becomes 0.5. This field and
    * innerSmallIdenticalEqualLimit are package-visible, unlike the other three limits.
    */
   static final double innerChangeThresholdRatio = (double)new InnerlineChangeThresholdProp().getValue() / 100.0D;
   /**
    * The min-lines, small-identical-different and neighbourhood values are the same for all
    * instances. They go straight into both TextDiffAlgorithm and TokenDiffAlgorithm.
    */
   private static final int innerChangeMinLines = (new InnerlineChangeThresholdMinLinesProp()).getValue();
   static final int innerSmallIdenticalEqualLimit = (new InnerlineChangeSmallIdenticalEqualProp()).getValue();
   private static final int innerSmallIdenticalDifferentLimit = (new InnerlineChangeSmallIdenticalDifferentProp()).getValue();
   private static final int innerNeighbourhoodSize = (new InnerlineChangeNeighbourhoodSizeProp()).getValue();
   public static final LineCompareOptions DEFAULT;
   private final WhitespaceMode whitespaceIgnoreType;
   private final boolean ignoreCaseChanges;
   private final boolean ignoreLineEndings;
   private final boolean trimInnerLineChanges;
   private final WordDiffMode innerLineComparisonType;
   private final CompareBlockBuildOptions compareBlockBuildOptions;
   private final boolean innerShiftChanges;
   private final double innerChangeThreshold;
   private final int innerSmallIdenticalEqualThreshold;

   /**
    * Sets innerShiftChanges to true and takes both thresholds from the static property values.
    */
   public LineCompareOptions(WhitespaceMode whitespaceIgnoreType, boolean ignoreCaseChanges, boolean ignoreLineEndings, boolean trimInnerLineChanges, WordDiffMode innerLineComparisonType, CompareBlockBuildOptions compareBlockBuildOptions)
   {
      this(whitespaceIgnoreType, ignoreCaseChanges, ignoreLineEndings, trimInnerLineChanges, innerLineComparisonType, compareBlockBuildOptions, true, innerChangeThresholdRatio, innerSmallIdenticalEqualLimit);
   }

   public LineCompareOptions(WhitespaceMode whitespaceIgnoreType, boolean ignoreCaseChanges, boolean ignoreLineEndings, boolean trimInnerLineChanges, WordDiffMode innerLineComparisonType, CompareBlockBuildOptions compareBlockBuildOptions, boolean innerShiftChanges, double innerChangeThreshold, int innerSmallIdenticalEqualThreshold)
   {
      this.whitespaceIgnoreType = whitespaceIgnoreType;
      this.ignoreCaseChanges = ignoreCaseChanges;
      this.ignoreLineEndings = ignoreLineEndings;
      this.trimInnerLineChanges = trimInnerLineChanges;
      this.innerLineComparisonType = innerLineComparisonType;
      this.compareBlockBuildOptions = compareBlockBuildOptions;
      this.innerShiftChanges = innerShiftChanges;
      this.innerChangeThreshold = innerChangeThreshold;
      this.innerSmallIdenticalEqualThreshold = innerSmallIdenticalEqualThreshold;
   }

   @Override
   public String toString()
   {
      return "whitespaceIgnoreType="
            + this.whitespaceIgnoreType
            + ";ignoreCaseChanges="
            + this.ignoreCaseChanges
            + ";ignoreLineEndings="
            + this.ignoreLineEndings
            + ";trimInnerLineChanges="
            + this.trimInnerLineChanges
            + ";innerLineComparisonType="
            + this.innerLineComparisonType
            + ";compareBlockBuildOptions=("
            + this.compareBlockBuildOptions
            + ");innerShiftChanges="
            + this.innerShiftChanges
            + ";innerChangeThreshold="
            + this.innerChangeThreshold
            + ";innerSmallIdenticalEqualThreshold="
            + this.innerSmallIdenticalEqualThreshold;
   }

   /**
    * ignoreLineEndings is not part of this comparison, so two option sets that differ only there
    * count as the same. Block build options are compared by their two flag values. The double
    * thresholds use exact equality.
    */
   public static boolean sameOptions(@NotNull LineCompareOptions options1, @NotNull LineCompareOptions options2)
   {
      return options1.whitespaceIgnoreType == options2.whitespaceIgnoreType &&
            options1.ignoreCaseChanges == options2.ignoreCaseChanges &&
            options1.trimInnerLineChanges == options2.trimInnerLineChanges &&
            options1.innerLineComparisonType == options2.innerLineComparisonType &&
            options1.compareBlockBuildOptions.getCoalesceNearbyChangeBlocks() ==
            options2.compareBlockBuildOptions.getCoalesceNearbyChangeBlocks() &&
            options1.compareBlockBuildOptions.getSplitLeadingAndTrailingAdditionsAndRemovals() ==
            options2.compareBlockBuildOptions.getSplitLeadingAndTrailingAdditionsAndRemovals() &&
            options1.innerShiftChanges == options2.innerShiftChanges &&
            options1.innerChangeThreshold == options2.innerChangeThreshold &&
            options1.innerSmallIdenticalEqualThreshold == options2.innerSmallIdenticalEqualThreshold;
   }

   public DiffAlgorithm createComparator(boolean insertFinalNewline)
   {
      // Syntax-dependent modes get TextDiffAlgorithm, which learns only whether the whitespace
      // mode is anything other than none; TokenDiffAlgorithm receives the full WhitespaceMode.
      // Other modes supply their own tokenizer, and a null tokenizer yields NullDiffAlgorithm.
      if (this.innerLineComparisonType.isSyntaxDependent()) {
         return new TextDiffAlgorithm(this.whitespaceIgnoreType != WhitespaceMode.none, this.innerShiftChanges, this.trimInnerLineChanges, insertFinalNewline, this.innerChangeThreshold, innerChangeMinLines, this.innerSmallIdenticalEqualThreshold, innerSmallIdenticalDifferentLimit, innerNeighbourhoodSize);
      } else {
         WordFinder wordFinder = this.innerLineComparisonType.createTokenizer();
         return wordFinder == null ? new NullDiffAlgorithm() : new TokenDiffAlgorithm(wordFinder, this.whitespaceIgnoreType, this.innerShiftChanges, this.trimInnerLineChanges, insertFinalNewline, this.innerChangeThreshold, innerChangeMinLines, this.innerSmallIdenticalEqualThreshold, innerSmallIdenticalDifferentLimit, innerNeighbourhoodSize);
      }
   }

   @NotNull
   public CompareBlockBuildOptions getCompareBlockBuildOptions()
   {
      return this.compareBlockBuildOptions;
   }

   /**
    * Worked cases: all with a mode that is not syntax-dependent gives spaces equal and trailing
    * equal. all with a syntax-dependent mode gives spaces not equal and trailing equal.
    * leading_and_trailing gives spaces not equal and trailing equal. none gives both false.
    */
   public WhitespaceNormalizer toComparisonSettings()
   {
      boolean innerLineComparisionTypeSyntaxDependent = this.innerLineComparisonType.isSyntaxDependent();
      boolean isSpaceEqual = this.whitespaceIgnoreType == WhitespaceMode.all && !innerLineComparisionTypeSyntaxDependent;
      boolean isTrailingEqual = isSpaceEqual || this.whitespaceIgnoreType == WhitespaceMode.all || this.whitespaceIgnoreType == WhitespaceMode.leading_and_trailing;
      return new WhitespaceNormalizer(isSpaceEqual, isTrailingEqual, this.ignoreCaseChanges, this.ignoreLineEndings);
   }

   static {
      // Static initialisers run in textual order, so the property fields above are set before this
      // constructor reads them. DEFAULT uses no whitespace ignoring, case-sensitive comparison,
      // ALPHA_NUMERIC word diff and both block flags false.
      DEFAULT = new LineCompareOptions(WhitespaceMode.none, false, false, false, WordDiffMode.ALPHA_NUMERIC, new CompareBlockBuildOptions(false, false));
   }
}
