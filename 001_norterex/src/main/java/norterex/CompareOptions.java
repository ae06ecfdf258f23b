/*
 * Bundles the settings of one comparison: the lines, the line comparison options, the syntax
 * language, the compaction flag and its parameters, and whether visible lines stay on the stage;
 * toString labels each value with its constructor parameter name.
 */
package norterex;

import java.util.List;

final class CompareOptions {
	final List lines;
	final LineCompareOptions settings;
	final Language language;
	final boolean compact;
	final CompactSettings compactParams;
	final boolean enabled;

	public CompareOptions(List lines, LineCompareOptions compareAlgorithm, Language syntaxLanguage, boolean compact,
	                      CompactSettings compactParams, boolean preserveVisibleLines) {
		// List.copyOf keeps an unmodifiable copy, so later changes to the caller's list are not
		// seen here.
		this.lines = List.copyOf(lines);
		this.settings = compareAlgorithm;
		this.language = syntaxLanguage;
		this.compact = compact;
		this.compactParams = compactParams;
		this.enabled = preserveVisibleLines;
	}

	public String toString() {
		return "compact=" + this.compact + ";compactParams=(" + this.compactParams
				+ ");compareAlgorithm=(" + this.settings + ");preserveVisibleLinesOnStage="
				+ this.enabled + ";syntaxHighlightingLanguage=" + this.language + ";";
	}
}
