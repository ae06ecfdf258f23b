package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff of one computed comparison, as the changes view shows it: the laid out sides, the
 * unified layout and the changes between them.
 */
public final class TextDiffView implements DiffView {
	@NotNull
	private final SettingsKey contents;

	public TextDiffView(@NotNull SettingsKey contents) {
		this.contents = contents;
	}

	/**
	 * The comparison input the diff was computed from.
	 */
	@NotNull
	public DiffRequest getData() {
		return contents.getRequest();
	}

	@NotNull
	SettingsKey getContents() {
		return contents;
	}

	@Override
	public ChangeLineSource getSideState(@NotNull ComparisonSide side) {
		return side.isLeft() ? contents.leftLayout : contents.rightLayout;
	}

	@NotNull
	@Override
	public ChangesLineModel getModel() {
		return contents.centerLayout;
	}

	/**
	 * @param trimmed whether the unchanged spans are left out
	 */
	@NotNull
	@Override
	public List getLines(boolean trimmed) {
		return trimmed ? contents.changes : contents.allChanges;
	}

	/**
	 * Appends the comparison's display name, for example to a title.
	 */
	@Override
	public void appendTo(StringBuilder diffBuilder) {
		if (contents.displayName != null) {
			diffBuilder.append(" - ").append(contents.displayName);
		}
	}

	@Override
	public void setSegment(@NotNull ComparisonSide side, LineKey key, int options, boolean append) {
		DiffBlockList layout = side.isLeft() ? contents.leftLayout : contents.rightLayout;
		setRegion(layout.index, key, options, layout.toDataIndex(options), append);
	}

	@Override
	public void setLine(LineKey key, int options, boolean append) {
		setRegion(contents.centerLayout.index, key, options, contents.centerLayout.toDataIndex(options), append);
	}

	@Nullable
	@Override
	public Marker getMarker(@NotNull ComparisonSide target) {
		return target.isLeft() ? contents.leftInput : contents.rightInput;
	}

	/**
	 * Whether the two sides do not differ.
	 */
	@Override
	public boolean isEmpty() {
		return contents.changes.isEmpty();
	}

	/**
	 * Whether the comparison shows the sides' text rather than a binary placeholder.
	 */
	@Override
	public boolean isReady() {
		return !contents.request.binary;
	}

	/**
	 * Appending extends the key's region from its first line to the given line; otherwise the
	 * region starts anew at the line.
	 */
	private static void setRegion(@NotNull RegionTable table, @NotNull LineKey key, int line, int sourceLine, boolean append) {
		Position old = table.findRegion(key);
		if (append && old != null) {
			table.addRegion(key, old.index, old.sourceLine, Math.abs(line - old.index));
		} else {
			table.addRegion(key, line, sourceLine, 0);
		}
	}
}
