/*
 * Colours the rows of one merge pane from the MergeBlock each row belongs to. Cell backgrounds
 * follow the block's DiffBlockType. The selection and text colours mark a block's boundary rows by
 * looking at the neighbouring block through the BlockNavigator. Inline LaneSegments become
 * HighlightStyle decorations. The swapped flag exchanges the added and removed colours, so the
 * same logic serves either pane. Colours come from the ConflictColors handed to the base class and
 * are read back through its colors field with a cast.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConflictRowColorizer extends ColorSchemeBase {
	/**
	 * When true, ADDED and REMOVED take each other's colours in every method here.
	 */
	private final boolean swapped;
	private final BlockNavigator navigator;

	ConflictRowColorizer(boolean swapped, @NotNull BlockNavigator navigator, @NotNull ConflictColors colors) {
		super(colors);
		this.swapped = swapped;
		this.navigator = navigator;
	}

	@Override
	@NotNull
	public ChangeFlagNode getCellValue(int row, RowModel model) {
		// Searches backward from row to row 0 for the nearest non-null node, then forward from
		// row+1. With nodes only at rows 2 and 7, row 5 resolves to row 2 and row 1 to row 7. If
		// the model has no node at all, the method ends in BugException.
		for (int index = row; index >= 0; --index) {
			ChangeFlagNode node = (ChangeFlagNode) model.getRow(index);
			if (node != null) {
				// Returns a new node built from the found block rather than the model's own node.
				return new ChangeFlagNode((MergeBlock) node.getValue());
			}
		}

		for (int index = row + 1; index < model.getRowCount(); ++index) {
			ChangeFlagNode node = (ChangeFlagNode) model.getRow(index);
			if (node != null) {
				return new ChangeFlagNode((MergeBlock) node.getValue());
			}
		}

		throw new BugException();
	}

	@Override
	@Nullable
	public Color getCellColor(int row, RowModel model, boolean selected, boolean focused, boolean hovered) {
		ChangeFlagNode node = (ChangeFlagNode) model.getRow(row);
		if (node == null) {
			return null;
		}

		// Any colour from the base class wins over the block-type colours below.
		Color color = super.getCellColor(row, model, selected, focused, hovered);
		if (color != null) {
			return color;
		}

		DiffBlockType type = (DiffBlockType) ((MergeBlock) node.getValue()).getContent();
		// EQUAL blocks use the base class's setValue for the selected state.
		if (type.isVisible()) {
			return this.setValue(selected);
		}
		if (type.isAdded()) {
			return this.swapped ? ((ConflictColors) this.colors).getAddedBackground(false) : ((ConflictColors) this.colors).getRemovedBackground(false);
		}
		if (type.isEnabled()) {
			return this.swapped ? ((ConflictColors) this.colors).getRemovedBackground(false) : ((ConflictColors) this.colors).getAddedBackground(false);
		}
		if (type.isChanged()) {
			// For CHANGED and CONFLICTED, the flag says whether the row has inline segments.
			return ((ConflictColors) this.colors).getChangedBackground(node.getChildren() != null);
		}
		if (type.isConflicted()) {
			return ((ConflictColors) this.colors).conflictColor(node.getChildren() != null);
		}
		return null;
	}

	@Override
	@Nullable
	public Color getSelectionColor(int row, RowModel model, boolean selected) {
		ChangeFlagNode node = (ChangeFlagNode) model.getRow(row);
		if (node == null) {
			return null;
		}

		MergeBlock block = (MergeBlock) node.getValue();
		// Only the first row of a group gets a selection colour. When the previous block is not
		// EQUAL, that block's type sets the colour; otherwise fallbackColor picks one from this
		// row's own block.
		if (node.isGroupStart(model, row)) {
			MergeBlock previous = (MergeBlock) this.navigator.findPrevious(block);
			if (previous != null && !((DiffBlockType) previous.getContent()).isVisible()) {
				if (((DiffBlockType) previous.getContent()).isConflicted()) {
					return ((ConflictColors) this.colors).unresolvedColor();
				}
				return this.swapped ? ((ConflictColors) this.colors).getLineNumberBackground() : ((ConflictColors) this.colors).getLineNumberColor();
			}
			return this.fallbackColor(block);
		}
		return null;
	}

	@Override
	@Nullable
	public Color getTextColor(int row, RowModel model, boolean selected) {
		ChangeFlagNode node = (ChangeFlagNode) model.getRow(row);
		if (node == null) {
			return null;
		}

		MergeBlock block = (MergeBlock) node.getValue();
		// Mirror of getSelectionColor for the last row of a group, looking at the following block
		// instead.
		if (node.isGroupEnd(model, row)) {
			MergeBlock next = (MergeBlock) this.navigator.findNext(block);
			if (next != null && !((DiffBlockType) next.getContent()).isVisible()) {
				if (((DiffBlockType) next.getContent()).isConflicted()) {
					return ((ConflictColors) this.colors).unresolvedColor();
				}
				return this.swapped ? ((ConflictColors) this.colors).getLineNumberBackground() : ((ConflictColors) this.colors).getLineNumberColor();
			}
			return this.fallbackColor(block);
		}
		return null;
	}

	@Override
	@NotNull
	@SuppressWarnings({"rawtypes", "unchecked"})
	public List getRowDecorations(int row, RowModel model) {
		ChangeFlagNode node = (ChangeFlagNode) model.getRow(row);
		if (node == null) {
			return Collections.emptyList();
		}

		List segments = node.getChildren();
		if (segments == null) {
			return Collections.emptyList();
		}

		DiffBlockType type = (DiffBlockType) ((MergeBlock) node.getValue()).getContent();
		// Only CHANGED or CONFLICTED rows with inline segments get decorations; every other row
		// gets an empty list.
		if (!type.isChanged() && !type.isConflicted()) {
			return Collections.emptyList();
		}

		List decorations = new ArrayList<>(segments.size());
		for (LaneSegment segment : (List<LaneSegment>) segments) {
			int start = segment.getStart();
			int end = segment.getEnd();
			boolean rightExact = segment.getOwner().isRightExact();
			// The primary side is the right when not swapped and the left when swapped;
			// secondaryExact is the other side.
			boolean secondaryExact = this.swapped ? rightExact : segment.getOwner().isLeftExact();
			Color fillColor;
			Color lineColor;
			// Segments exact on the primary side get removed-side colours, and those exact only on
			// the other side get added-side colours. Segments exact on neither side use the
			// changed background for both fill and line.
			if (this.swapped ? segment.getOwner().isLeftExact() : rightExact) {
				fillColor = this.swapped ? ((ConflictColors) this.colors).getLineNumberBackground() : ((ConflictColors) this.colors).getRemovedBackground(false);
				lineColor = ((ConflictColors) this.colors).getRemovedBackground(false);
			} else if (secondaryExact) {
				fillColor = this.swapped ? ((ConflictColors) this.colors).getAddedBackground(false) : ((ConflictColors) this.colors).getLineNumberColor();
				lineColor = ((ConflictColors) this.colors).getAddedBackground(false);
			} else {
				fillColor = lineColor = ((ConflictColors) this.colors).getChangedBackground(false);
			}

			decorations.add(new HighlightStyle(start, end, fillColor, lineColor, segment.isSplit()));
		}

		return decorations;
	}

	/**
	 * Returns true unconditionally, so this colorizer reports itself as needing an update each
	 * time it is asked.
	 */
	@Override
	public boolean isDirty() {
		return true;
	}

	/**
	 * Same type-to-colour mapping as BlockColorProvider.backgroundColor, with EQUAL giving null.
	 */
	@Nullable
	private Color fallbackColor(MergeBlock block) {
		DiffBlockType type = (DiffBlockType) block.getContent();
		if (type.isAdded()) {
			return this.swapped ? ((ConflictColors) this.colors).getLineNumberColor() : ((ConflictColors) this.colors).getLineNumberBackground();
		}
		if (type.isEnabled()) {
			return this.swapped ? ((ConflictColors) this.colors).getLineNumberBackground() : ((ConflictColors) this.colors).getLineNumberColor();
		}
		if (type.isChanged()) {
			return ((ConflictColors) this.colors).getFileNameBackground();
		}
		if (type.isConflicted()) {
			return ((ConflictColors) this.colors).unresolvedColor();
		}
		return null;
	}
}
