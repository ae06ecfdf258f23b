package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds issue ids in a message and builds the link for each; %BUGID% in the URL and in the link
 * text is replaced by the found id.
 */
final class LinkPattern {
	@NotNull
	private final String url;
	@NotNull
	private final RegexRangeMatcher matcher;
	@Nullable
	private final String linkText;

	LinkPattern(@NotNull String url, @NotNull RegexRangeMatcher matcher, @Nullable String linkText) {
		this.url = url;
		this.matcher = matcher;
		this.linkText = linkText;
	}

	/**
	 * The matcher that finds the ids in a message.
	 */
	@NotNull
	public RegexRangeMatcher getIdentity() {
		return matcher;
	}

	/**
	 * The URL template.
	 */
	@NotNull
	public String getSha() {
		// Still contains %BUGID%; each found id takes its place.
		return url;
	}

	/**
	 * The link text template; null to link the matched text itself.
	 */
	@Nullable
	public String getNote() {
		// Like the URL, it still contains %BUGID% to be replaced.
		return linkText;
	}
}
