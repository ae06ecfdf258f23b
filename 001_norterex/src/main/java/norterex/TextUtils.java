package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Plain text formatting.
 */
public final class TextUtils {
	private TextUtils() {
	}

	/**
	 * Breaks the text into lines of at most the given width at spaces; a word longer than the
	 * width gets a line of its own.
	 */
	@NotNull
	public static String wrap(@NotNull String text, int width) {
		StringBuilder result = new StringBuilder();
		int lineLength = 0;
		// Runs of spaces give empty words, which are dropped, so spacing collapses to single
		// spaces.
		for (String word : text.split(" ")) {
			if (word.isEmpty()) {
				continue;
			}
			// The first word of a line is never moved, so a word wider than the line stands alone.
			// Width 10 fits "aaaa bbbbb": 4 + 1 + 5 = 10.
			if (lineLength > 0 && lineLength + 1 + word.length() > width) {
				result.append('\n');
				lineLength = 0;
			} else if (lineLength > 0) {
				result.append(' ');
				lineLength++;
			}
			result.append(word);
			lineLength += word.length();
		}
		return result.toString();
	}
}
