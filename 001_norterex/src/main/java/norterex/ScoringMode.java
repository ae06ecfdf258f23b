/*
 * Defines three named line-matching strategies, each holding a RowLayout. The two compact modes
 * get a weight function that is chosen by the "scoring" system property.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ScoringMode extends FieldConstants {
	/**
	 * Declared before the mode constants so that it is already set when their initializers call
	 * createScoring.
	 */
	private static final Logger2 log = Log.getLogger("deepgit.pOrigins.scoring");

	public static final ScoringMode compactRegions = new ScoringMode("compact-regions",
		new LineOriginsCalculator(MatchingBlockFinder.DEFAULT, createScoring()));
	public static final ScoringMode compactLines = new ScoringMode("compact-lines",
		new WordRowMatcher(MatchingBlockFinder.DEFAULT, createScoring()));
	public static final ScoringMode simple = new ScoringMode("simple", FuzzyLineMatcher.createDefault());

	// "constant" selects constant scoring, any other value length-dependent scoring
	@NotNull
	private static WeightFunction createScoring() {
		// This runs once for each compact mode during class initialization, so the property is
		// read and logged twice.
		switch (SystemProperties.getString("scoring", "length-dependent")) {
			case "constant":
				log.info("Using constant scoring");
				return new MatchWeights(+1, -1, -1);
			default:
				log.info("Using length-dependent scoring");
				return new LengthWeights(-1);
		}
	}

	private final RowLayout scoring;

	private ScoringMode(String desc, RowLayout scoring) {
		super(desc);
		this.scoring = scoring;
	}

	public RowLayout getScoring() {
		return scoring;
	}
}
