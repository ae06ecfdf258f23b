package norterex;

/**
 * Describes a thing that has {@link GraphStyle}
 *
 * */
@SuppressWarnings("unused")
public interface ColoringSource {
	/**
	 * Gives the graph style used to color this item.
	 */
	GraphStyle getColoring();
}
