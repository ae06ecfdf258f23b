/*
 * Builds three independent FilterSets, backed by the groups "wt", "history" and "refs" of the
 * given preferences node, so a toggle stored for one view leaves the other two unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FilterSets
{
	private final FilterSet wtFilters;
	private final FilterSet historyFilters;
	private final FilterSet refsFilters;

	public FilterSets(@NotNull PrefsNode prefsNode)
	{
		super();
		this.wtFilters = new FilterSet(prefsNode.getOrAddGroup("wt"));
		this.historyFilters = new FilterSet(prefsNode.getOrAddGroup("history"));
		this.refsFilters = new FilterSet(prefsNode.getOrAddGroup("refs"));
	}

	public FilterSet getWtFilters()
	{
		return this.wtFilters;
	}

	public FilterSet getHistoryFilters()
	{
		return this.historyFilters;
	}

	public FilterSet getRefsFilters()
	{
		return this.refsFilters;
	}
}
