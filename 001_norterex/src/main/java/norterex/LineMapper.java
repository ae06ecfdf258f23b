package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a line of one revision of the blamed file to the same line in another revision of the blame.
 * Unchanged lines share one entry across revisions; a changed line is followed through the line it
 * replaced.
 */
final class LineMapper {
	@NotNull
	private final BlameBuilder builder;

	LineMapper(@NotNull BlameBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Returns the index in to of the line at index line in from, or null when the line has no
	 * counterpart there.
	 */
	@Nullable
	public Integer mapLine(int line, @NotNull CheckoutParams from, @NotNull CheckoutParams to) {
		BlameNode fromNode = builder.requirePosition(from);
		BlameNode toNode = builder.requirePosition(to);
		if (line < 0 || line >= fromNode.size()) {
			return null;
		}
		BlameEntry entry = fromNode.getEntry(line);
		// towards older revisions: the line itself or one it replaced
		for (BlameEntry previous = entry; previous != null; previous = previous.getPrimaryPreviousFromNode()) {
			int index = toNode.indexOfEntry(previous);
			if (index >= 0) {
				return index;
			}
		}
		// towards newer revisions: a line that is, or replaced, the line
		for (int index = 0; index < toNode.size(); index++) {
			for (BlameEntry previous = toNode.getEntry(index); previous != null; previous = previous.getPrimaryPreviousFromNode()) {
				if (previous == entry) {
					return index;
				}
			}
		}
		return null;
	}
}
