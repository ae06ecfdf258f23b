package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tabs of a tab folder, in display order, as the tab context menu sees them.
 */
public interface TabModel
{
	@NotNull
	List getTabs();

	/**
	 * Tabs are compared by identity, so the given tab must be one of those getTabs returned.
	 */
	boolean canClose(@NotNull TabItem tab);

	/**
	 * Closes the given tabs; tabs not in this model are ignored.
	 */
	void close(@NotNull Collection tabs);
}
