/*
 * Maps merge blocks to stripe colours and line indexes for a StripeColorProvider. The fill colour
 * comes from foregroundColor and the line colour from backgroundColor, both chosen by the block's
 * DiffBlockType. Start and end indexes are looked up in the shared GraphPositionCache. The flipped
 * flag swaps the colours used for added and removed blocks.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BlockColorProvider implements StripeColorProvider {
	private final boolean flipped;
	private final GraphPositionCache indexer;
	private final ConflictColors colors;

	public BlockColorProvider(boolean flipped, GraphPositionCache indexer, ConflictColors colors) {
		this.flipped = flipped;
		this.indexer = indexer;
		this.colors = colors;
	}

	/**
	 * Returns 0 when the cache has no start for the block; endIndex below does the same for a
	 * missing end.
	 */
	public int startIndex(MergeBlock block) {
		Integer start = this.indexer.getStart(block);
		return start == null ? 0 : start;
	}

	public int endIndex(MergeBlock block) {
		Integer end = this.indexer.getEnd(block);
		return end == null ? 0 : end;
	}

	@Nullable
	public Color foregroundColor(@NotNull MergeBlock block) {
		// EQUAL blocks pass every test and get null, meaning no fill colour. With flipped false,
		// an ADDED block gets the removed background and a REMOVED block the added one.
		DiffBlockType type = (DiffBlockType) block.getContent();
		if (type.isAdded()) {
			return this.flipped ? this.colors.getAddedBackground(false) : this.colors.getRemovedBackground(false);
		} else if (type.isEnabled()) {
			return this.flipped ? this.colors.getRemovedBackground(false) : this.colors.getAddedBackground(false);
		} else if (type.isChanged()) {
			return this.colors.getChangedBackground(false);
		} else {
			return type.isConflicted() ? this.colors.conflictColor(false) : null;
		}
	}

	@Nullable
	public Color backgroundColor(@NotNull MergeBlock block) {
		DiffBlockType type = (DiffBlockType) block.getContent();
		if (type.isAdded()) {
			return this.flipped ? this.colors.getLineNumberColor() : this.colors.getLineNumberBackground();
		} else if (type.isEnabled()) {
			return this.flipped ? this.colors.getLineNumberBackground() : this.colors.getLineNumberColor();
		} else if (type.isChanged()) {
			return this.colors.getFileNameBackground();
		} else {
			return type.isConflicted() ? this.colors.unresolvedColor() : null;
		}
	}

	/**
	 * The Object-taking overrides cast to MergeBlock, so any other argument fails with
	 * ClassCastException.
	 */
	@Override
	@Nullable
	public Color getLineColor(@NotNull Object block) {
		return this.backgroundColor((MergeBlock) block);
	}

	@Override
	@Nullable
	public Color getFillColor(@NotNull Object block) {
		return this.foregroundColor((MergeBlock) block);
	}

	@Override
	public int getEndIndex(Object block) {
		return this.endIndex((MergeBlock) block);
	}

	@Override
	public int getStartIndex(Object block) {
		return this.startIndex((MergeBlock) block);
	}
}
