/*
 * Wraps a list of LabelHandle items, kept as passed in. It returns their distinct values as a
 * list, in no set order.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class ItemDistinctList
{
	private final List<LabelHandle> items;

	public ItemDistinctList(@NotNull List<LabelHandle> items)
	{
		this.items = items;
	}

	@NotNull
	public List<LabelHandle> getItems()
	{
		return items;
	}

	@NotNull
	public List<String> distinctValues()
	{
		Set<String> values = items.stream().map(item -> item.getValue()).collect(Collectors.toSet());
		return CollectionUtils.toList(values);
	}
}
