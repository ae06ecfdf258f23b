/*
 * Holds in memory the set of action ids enabled for one view, loaded once from a preferences
 * group. Whenever a toggle actually changes the set, the whole set is written back to that group
 * in sorted order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FilterSet
{
	private final Set keys;
	private final PrefsGroup store;

	FilterSet(PrefsGroup prefsGroup)
	{
		super();
		this.keys = new HashSet();
		this.store = prefsGroup;
		this.keys.addAll(ConfigUtils.readValues(prefsGroup));
	}

	public boolean isEnabled(@NotNull ActionEvent actionEvent)
	{
		return this.keys.contains(actionEvent.getId());
	}

	public void setEnabled(@NotNull ActionEvent actionEvent, boolean enabled)
	{
		if (enabled)
		{
			// Set.add and remove report whether anything changed, so a toggle that changes nothing
			// returns before the store is rewritten.
			if (!this.keys.add(actionEvent.getId()))
			{
				return;
			}
		} else if (!this.keys.remove(actionEvent.getId()))
		{
			return;
		}
		final ArrayList list = new ArrayList(this.keys);
		list.sort(Comparator.naturalOrder());
		ConfigUtils.writeValues(list, this.store);
	}
}
