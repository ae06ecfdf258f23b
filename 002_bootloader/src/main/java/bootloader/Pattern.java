package bootloader;

import org.jetbrains.annotations.NotNull;

/**
 * A copy or skip pattern of a release manifest: a regular expression over install-relative paths.
 */
public class Pattern {
	private final java.util.regex.Pattern regex;

	public Pattern(@NotNull String regex) {
		// The expression is compiled at once, so a bad pattern throws PatternSyntaxException here.
		this.regex = java.util.regex.Pattern.compile(regex);
	}
}
