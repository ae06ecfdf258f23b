/*
 * Merges the busy states of several keyed operations into one CloneProgressPanel. A key is active
 * while its count is positive. The panel is told it is busy only when the first key becomes active
 * or the last one stops, and it shows the text of the first active key in constructor list order.
 * State changes happen under the instance lock, and calls to the panel run after the lock is
 * released.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class SelectionStateTracker
{
	private final Map<Object, ItemState> states;
	private final CloneProgressPanel listener;
	private final List<?> keys;

	public SelectionStateTracker(final CloneProgressPanel listener, final List<?> keys)
	{
		this.listener = listener;
		this.keys = keys;

		this.states = new HashMap<>();

		for (final Object key : keys)
		{
			states.put(key, new ItemState());
		}
	}

	/**
	 * Example with keys [A, B]: activating A sends setBusy(true) and A's text; activating B
	 * changes nothing shown; deactivating A shows B's text; deactivating B sends setBusy(false)
	 * and leaves the text as it was.
	 */
	public void setActive(final boolean active, final Object key)
	{
		Boolean isBusyNew = null;

		final ItemState item;

		synchronized (this)
		{
			final boolean wasBusy = countActive(states) > 0;

			Assertions.requireNotNull(states.get(key)).activeCount += (active ? 1 : -1);

			final boolean isBusy = countActive(states) > 0;

			if (!wasBusy && isBusy)
			{
				isBusyNew = Boolean.TRUE;
			}
			else if (wasBusy && !isBusy)
			{
				isBusyNew = Boolean.FALSE;
			}

			item = findActive();
		}

		if (isBusyNew != null)
		{
			listener.setBusy(isBusyNew);
		}

		if (item != null)
		{
			listener.setBusyText(item.text);
			listener.setDetailText(item.hint);
		}
	}

	public void setLabel(@Nullable String text, final Object key)
	{
		final ItemState item;

		synchronized (this)
		{
			Assertions.requireNotNull(states.get(key)).text = text;

			item = findActive();
		}

		if (item != null)
		{
			listener.setBusyText(item.text);
			listener.setDetailText(item.hint);
		}
	}

	@Nullable
	private ItemState findActive()
	{
		for (final Object key : keys)
		{
			final ItemState item = states.get(key);

			if (item.activeCount > 0)
			{
				return item;
			}
		}

		return null;
	}

	/**
	 * Counts the keys that have a positive count, not the sum of the counts.
	 */
	private static int countActive(final Map<?, ItemState> states)
	{
		int res = 0;

		for (final Object op : states.keySet())
		{
			if (states.get(op).activeCount > 0)
			{
				++res;
			}
		}

		return res;
	}
}
