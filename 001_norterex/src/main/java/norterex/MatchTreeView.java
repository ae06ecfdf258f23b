/*
 * Maps each MergeState row of a tree to ChangeKind values for its base, ours and theirs columns,
 * and answers the child, ignore and presence questions the color provider asks for each row. Each
 * column reads that side's copy mode and change type and sends them through toMatchState, which
 * lets the copy mode win over the change type. The showChanges flag, true by default, decides
 * whether change types and the added/deleted presence cases count at all. When it is off, only
 * copy modes and the modified/conflicted flags can produce a result.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public class MatchTreeView extends AbstractDiffColorProvider {

	/**
	 * Picks the first side whose copy mode or change type is non-null, trying base, then ours,
	 * then theirs. For example, base mode and base change both null with ours mode inPlace gives
	 * MatchInPlace. It returns null when all three sides are empty, and unlike the column methods
	 * it ignores showChanges.
	 */
	@Nullable
	static ChangeKind resolveMatchState(final MergeState value) {
		CopyMode base = value.getBaseMode();
		MergeSideChangeType baseChange = value.getBase();
		if (base == null && baseChange == null) {
			base = value.getOursMode();
			baseChange = value.getOurs();
		}
		if (base == null && baseChange == null) {
			base = value.getTheirsMode();
			baseChange = value.getTheirs();
		}
		return toMatchState(base, baseChange);
	}

	public MatchTreeView(Composite parent, ColorPalette palette) {
		super(parent, palette);
	}

	@Override
	@Nullable
	public MergeState getCellValue(int row, RowModel model) {
		return (MergeState) model.getRow(row);
	}

	@Override
	protected ChangeKind setDefault(final Object o) {
		final MergeState item = (MergeState) o;
		// With showChanges off, the change is passed as null, so only a copy mode can give a
		// result here and in the two methods below.
		return toMatchState(item.getBaseMode(), showChanges ? item.getBase() : null);
	}

	@Override
	protected ChangeKind setCachedValue(final Object o) {
		final MergeState item = (MergeState) o;
		return toMatchState(item.getOursMode(), showChanges ? item.getOurs() : null);
	}

	@Override
	protected ChangeKind getRightType(final Object o) {
		final MergeState item = (MergeState) o;
		return toMatchState(item.getTheirsMode(), showChanges ? item.getTheirs() : null);
	}

	@Override
	protected boolean isIgnored(final Object o) {
		final MergeState item = (MergeState) o;
		return item.isRenamed();
	}

	@Override
	protected boolean hasLeftType(final Object o) {
		final MergeState detail = (MergeState) o;
		// A modified row counts on every call; an added row counts only while showChanges is on.
		return detail.isModified() || (showChanges && detail.isAdded());
	}

	@Override
	protected boolean hasRightType(final Object o) {
		final MergeState detail = (MergeState) o;
		return detail.isConflicted() || (showChanges && detail.isDeleted());
	}

	@Override
	@Nullable
	protected List getChildren(final Object o) {
		final MergeState diffItem = (MergeState) o;
		return diffItem.getItems();
	}

	/**
	 * @return the showChanges
	 */
	public boolean getShowChanges() {
		return showChanges;
	}

	/**
	 * @param showChanges the showChanges to set
	 */
	public void setShowChanges(final boolean showChanges) {
		this.showChanges = showChanges;
	}

	/**
	 * Copy mode is checked before change type, so mode similarity with change removed gives
	 * MatchSimilarity. Null is returned when neither value maps.
	 */
	@Nullable
	private static ChangeKind toMatchState(@Nullable final CopyMode mode, @Nullable final MergeSideChangeType change) {
		if (mode == CopyMode.similarity) {
			return ChangeKind.MatchSimilarity;
		}
		if (mode == CopyMode.inPlace) {
			return ChangeKind.MatchInPlace;
		}
		if (mode == CopyMode.creation) {
			return ChangeKind.MatchCreation;
		}
		if (change == MergeSideChangeType.modified) {
			return ChangeKind.ChangeModified;
		}
		if (change == MergeSideChangeType.added) {
			return ChangeKind.ChangeAdded;
		}
		if (change == MergeSideChangeType.removed) {
			return ChangeKind.ChangeRemoved;
		}
		return null;
	}

	/**
	 * Read on every call by the column and presence methods, so a change affects only later calls.
	 */
	private boolean showChanges = true;

}
