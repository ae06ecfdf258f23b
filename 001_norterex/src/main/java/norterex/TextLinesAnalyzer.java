package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Looks at both texts of a comparison before it runs.
 */
final class TextLinesAnalyzer {
	private TextLinesAnalyzer() {
	}

	/**
	 * Whether line breaks count in the inner-line comparison: only when both texts end their lines
	 * the same way, since otherwise every line would differ in its line ending.
	 */
	static boolean analyze(@NotNull TextLines left, @NotNull TextLines right) {
		// Objects.equals is also true when both results are null.
		return Objects.equals(LineEndings.commonLineEnding(left), LineEndings.commonLineEnding(right));
	}
}
