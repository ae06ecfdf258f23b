package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A found issue id: the inclusive start and end offsets of the text to link, and the id itself.
 */
final class LinkMatch {
	private final int start;
	private final int end;
	@NotNull
	private final String bugId;

	LinkMatch(int start, int end, @NotNull String bugId) {
		this.start = start;
		this.end = end;
		this.bugId = bugId;
	}

	public int getStart() {
		return start;
	}

	/**
	 * Inclusive, so the length is end - start + 1; for example, 4 to 9 covers 6 characters.
	 */
	public int getEnd() {
		return end;
	}

	@NotNull
	public String getBugId() {
		return bugId;
	}
}
