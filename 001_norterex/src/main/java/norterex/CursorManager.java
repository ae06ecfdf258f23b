package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the cursor of the highest-priority active layer to the registered controls
 * and to layers of other managers.
 */
public final class CursorManager
{
	private static final Logger2 log = Log.getLogger("q.cursorManager");

	/**
	 * Creates a separate manager for the control with cursor 1 in one layer of priority 0; the
	 * layer starts inactive.
	 */
	public static CursorRequest cursorFor(@NotNull final Control group)
	{
		return cursorFor(1, group);
	}

	public static CursorRequest cursorFor(final int cursor, @NotNull final Control group)
	{
		final CursorManager manager = new CursorManager();
		manager.addControl(group);
		return manager.createLayer(cursor);
	}

	@NotNull
	private final String name;
	private final List<CursorLayer> layers;
	private final List<Object> controls;

	/**
	 * Each manager holds layers sorted by descending priority and targets, which are controls or
	 * layers of other managers.
	 */
	public CursorManager()
	{
		this("<unnamed>");
	}

	public CursorManager(@NotNull final String name)
	{
		layers = new ArrayList<>();
		controls = new ArrayList<>(1);
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Creates a cursor layer with priority 0 on this.
	 */
	@NotNull
	public CursorRequest createLayer(final int cursor)
	{
		return createLayer(cursor, 0);
	}

	/**
	 * Creates a cursor layer with the given priority on this.
	 */
	@NotNull
	public CursorRequest createLayer(final int cursor, final int priority)
	{
		return makeLayer(DisplayManager.getSystemCursor(cursor), priority, "<unnamed>");
	}

	/**
	 * Creates a named cursor layer with the given priority on this.
	 */
	@NotNull
	public CursorRequest createLayer(final int cursor, final int priority, @NotNull final String name)
	{
		return makeLayer(DisplayManager.getSystemCursor(cursor), priority, name);
	}

	/**
	 * Adds a control where <code>Control#setCursor()</code> should be called when the cursor level on
	 * <code>this</code> changes.
	 */
	public void addControl(@NotNull final Control control)
	{
		log.debug(this + ": add control " + control);

		// A control may be registered only once.
		Assertions.check(!controls.contains(control));

		controls.add(control);
		// Applies the current cursor at once so the new control matches the others.
		applyCursor(control, activeLayer());
	}

	/**
	 * Creates a layer with the given priority on <code>other</code> that follows the active cursor of this.
	 */
	public void addLayer(@NotNull final CursorManager other, final int priority, @NotNull final String name)
	{
		// The new layer starts with no cursor and inactive; applyCursor sets its cursor and
		// activity from this manager's active layer.
		final CursorLayer otherLayer = other.makeLayer(null, priority, name);
		log.debug(name + ": add layer " + otherLayer + " to " + other);
		controls.add(otherLayer);
		applyCursor(otherLayer, activeLayer());
	}

	@Nullable
	private Cursor cursorOf(@Nullable final CursorLayer layer)
	{
		return (layer != null) ? layer.cursor : null;
	}

	@NotNull
	private CursorLayer makeLayer(@Nullable final Cursor cursor, final int priority, @NotNull final String name)
	{
		log.debug(name + ": creating layer with priority " + priority);
		final CursorLayer layer = new CursorLayer(this, priority, cursor, name);
		layers.add(layer);
		if (layers.size() > 1)
		{
			// Sorted descending so that activeLayer, which takes the first active one, picks the
			// highest priority; equal priorities keep insertion order, as List.sort is stable.
			layers.sort((Comparator<CursorLayer>) (l, l2) -> -Comparators.compareInts(l.priority, l2.priority));
		}
		return layer;
	}

	final void refresh()
	{
		final CursorLayer activeLayer = activeLayer();
		log.debug(name + ": updating cursor to layer " + activeLayer);
		for (final Object cmp : controls)
		{
			applyCursor(cmp, activeLayer);
		}
	}

	private void applyCursor(@NotNull final Object cmp, @Nullable final CursorLayer layer)
	{
		final Cursor cursor = cursorOf(layer);
		// Disposed controls are skipped but stay in the list.
		if (cmp instanceof final Control control)
		{
			if (control.isDisposed())
			{
				return;
			}
			log.debug(name + ": setting " + layer + " to " + control + " (cursor=" + cursor + ")");
			control.setCursor(cursor);
		}
		else if (cmp instanceof final CursorLayer otherLayer)
		{
			log.debug(name + ": setting " + layer + " to " + otherLayer + " (cursor=" + cursor + ")");
			final Cursor previous = otherLayer.cursor;
			otherLayer.cursor = cursor;
			if (otherLayer.active && cursor != null && cursor != previous)
			{
				// The activity does not change, so toggling it makes the other manager refresh.
				otherLayer.setActive(false);
			}
			// A forwarded layer is active only while this manager has an active layer with a
			// cursor, so a null cursor lets lower layers of the other manager show through.
			otherLayer.setActive(cursor != null);
		}
	}

	@Nullable
	private CursorLayer activeLayer()
	{
		for (final CursorLayer layer : layers)
		{
			if (layer.active)
			{
				return layer;
			}
		}
		return null;
	}
}
