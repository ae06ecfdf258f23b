/*
 * A single cursor request held by a CursorManager, with a priority, an optional cursor and an
 * active flag. The manager applies the cursor of its highest-priority active layer.
 */
package norterex;

import org.eclipse.swt.graphics.Cursor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CursorLayer implements CursorRequest
{
	final int priority;
	@NotNull
	private final String name;
	@Nullable
	Cursor cursor;
	boolean active;
	final CursorManager owner;

	CursorLayer(final CursorManager owner, final int priority, final Cursor cursor, @NotNull final String name)
	{
		this.owner = owner;
		this.priority = priority;
		this.cursor = cursor;
		this.name = name;
	}

	@Override
	public void setActive(final boolean active)
	{
		DisplayManager.checkSwtThread();

		// Setting the same value again does nothing and causes no refresh; CursorManager relies on
		// this when it sets false and then true to force a refresh.
		if (active == this.active)
		{
			return;
		}

		this.active = active;
		owner.refresh();
	}

	@Override
	public String toString()
	{
		return "(" + name + "," + priority + "," + active + ")";
	}
}
