package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the columns whose cell text is the name that getNodeName gives a node, shown with the
 * icon of getIcon3; paintCell writes the detail text of the cell at a position. Rows sort by the
 * names in natural order.
 */
public abstract class NamedNodeComparator extends Column<Object> {

	protected NamedNodeComparator(@NotNull String name) {
		super(name);
	}

	@NotNull
	protected abstract String getNodeName(@NotNull Object model);

	/**
	 * The icon of the row's cell, or null for none.
	 */
	@Nullable
	public abstract PaintableImage getIcon3(@NotNull Object model);

	public abstract void paintCell(@NotNull Object model, int columnIndex, @NotNull StyledTextSink sink);

	@Override
	protected void fillText(@NotNull Object model, @NotNull StyledTextSink sink) {
		sink.getLogger(getNodeName(model));
	}

	/**
	 * Final, so subclasses supply the icon only through getIcon3.
	 */
	@Override
	@Nullable
	public final PaintableImage getIcon(@NotNull Object model) {
		return getIcon3(model);
	}

	/**
	 * Final, so subclasses supply the detail text only through paintCell.
	 */
	@Override
	public final void fillTextAt(@NotNull Object model, int index, @NotNull StyledTextSink sink) {
		paintCell(model, index, sink);
	}

	@Override
	public int compare(@NotNull Object first, @NotNull Object second, boolean descending) {
		// Sorts by the same name that fillText shows, so the order matches the visible text; the
		// direction is applied after the natural compare.
		return Comparators.applyDirection(Comparators.naturalCompare(getNodeName(first), getNodeName(second)), descending);
	}
}
