/*
 * Path column that shows a folder label from the path renderer followed by the entry's name as
 * FileStatusColumn formats it, and sorts by the same two parts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RelativePathColumn extends FileStatusColumn {

	public RelativePathColumn(@NotNull TreeFactory pathRenderer, @NotNull DateFormatProvider repos, @NotNull ResetScope side) {
		super("Relative Path", repos, side);
		if( pathRenderer == null ) {
			throw new IllegalArgumentException();
		}
		if( repos == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		this.pathRenderer = pathRenderer;
		// The parent keeps its side private, so a copy is held here for the renderer calls.
		this.side2 = side;
	}

	protected void renderPath(@NotNull ReadOnlyVcsNode model, @NotNull StyledTextSink sink) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		if( sink == null ) {
			throw new IllegalArgumentException();
		}
		pathRenderer.addLabel(model, sink, side2);
		sink.getLogger(formatValue(model));
	}

	/**
	 * Compares renderer labels by natural order, then formatted names, applying the direction once
	 * at the end. For example, two files in the same folder have equal labels and are ordered by
	 * name.
	 */
	public int comparePaths(@NotNull ReadOnlyVcsNode model1, @NotNull ReadOnlyVcsNode model2, boolean reversed) {
		if( model1 == null ) {
			throw new IllegalArgumentException();
		}
		if( model2 == null ) {
			throw new IllegalArgumentException();
		}
		int diff = Comparators.naturalCompare(pathRenderer.getLabel(model1, side2), pathRenderer.getLabel(model2, side2));
		if( diff == 0 ) {
			diff = Comparators.naturalCompare(formatValue(model1), formatValue(model2));
		}
		return Comparators.applyDirection(diff, reversed);
	}

	@Override
	protected void fillText(@NotNull Object row, @NotNull StyledTextSink sink) {
		renderPath((ReadOnlyVcsNode) row, sink);
	}

	@Override
	public int compare(@NotNull Object model1, @NotNull Object model2, boolean reversed) {
		return comparePaths((ReadOnlyVcsNode) model1, (ReadOnlyVcsNode) model2, reversed);
	}

	private final TreeFactory pathRenderer;
	private final @NotNull ResetScope side2;
}
