package norterex;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies screen-reader names and values for the rows of a table from the getText text of the row
 * under the pointer or the selected row; the table-side counterpart of AccessibleTreeListener.
 */
public abstract class ItemTextProvider<T> implements AccessibleControlListener, AccessibleListener {
	/**
	 * Reported for the table itself only while no hover text is pending.
	 */
	private final String name;
	private final ControlState table;
	private final Table tableControl;
	/**
	 * Set by a hit test on a row with data; cleared by the next hit test or once getValue reads
	 * it.
	 */
	@Nullable
	private String cachedText;

	@NotNull
	protected abstract String getText(@NotNull T item);

	protected ItemTextProvider(@NotNull String name, @NotNull ControlState table) {
		this.name = name;
		this.table = table;
		// Taken once at construction; install and all hit tests use this control.
		this.tableControl = table.getTable();
	}

	@Override
	public final void getName(AccessibleEvent event) {
		// -1 = ACC.CHILDID_SELF
		if (event.childID == -1) {
			// While hover text is cached, the table's own name is withheld so the reader announces
			// the value from getValue instead.
			if (this.cachedText == null) {
				event.result = this.name;
			}
		} else {
			// Any child id gets the selected row's text, whatever row was asked for.
			Object row = this.table.getSingleSelectedRow();
			if (row != null) {
				// The row object must be a T, or the cast fails at getText.
				event.result = this.getText((T) row);
			}
		}
	}

	@Override
	public final void getHelp(AccessibleEvent event) {
	}

	@Override
	public final void getKeyboardShortcut(AccessibleEvent event) {
	}

	@Override
	public final void getDescription(AccessibleEvent event) {
	}

	@Override
	public final void getChildAtPoint(AccessibleControlEvent event) {
		// Event coordinates are display-relative, so they are turned into table coordinates before
		// the hit test.
		Point point = this.tableControl.toControl(event.x, event.y);
		// Cleared on every hit test, so stale text from a previous row is never reported.
		this.cachedText = null;
		TableItem item = this.tableControl.getItem(point);
		if (item != null) {
			Object row = item.getData();
			if (row != null) {
				// A row without data leaves the text null, so the table name is reported instead.
				this.cachedText = this.getText((T) row);
			}

			// -1 = ACC.CHILDID_SELF, -2 = ACC.CHILDID_NONE
			event.childID = -1;
		} else {
			event.childID = -2;
		}
	}

	@Override
	public final void getLocation(AccessibleControlEvent event) {
	}

	@Override
	public final void getChild(AccessibleControlEvent event) {
	}

	@Override
	public final void getChildCount(AccessibleControlEvent event) {
	}

	@Override
	public final void getDefaultAction(AccessibleControlEvent event) {
	}

	@Override
	public final void getFocus(AccessibleControlEvent event) {
	}

	@Override
	public final void getRole(AccessibleControlEvent event) {
		// 24 = ACC.ROLE_TABLE, 28 = ACC.ROLE_ROW
		if (event.childID == -1) {
			event.detail = 24;
		} else {
			event.detail = 28;
		}
	}

	@Override
	public final void getSelection(AccessibleControlEvent event) {
	}

	@Override
	public final void getState(AccessibleControlEvent event) {
	}

	@Override
	public final void getValue(AccessibleControlEvent event) {
		if (this.cachedText != null) {
			event.result = this.cachedText;
			// Used once: a second query without a new hit test returns nothing.
			this.cachedText = null;
		}
	}

	@Override
	public final void getChildren(AccessibleControlEvent event) {
	}

	/**
	 * Both listeners are needed, since getName and getValue share the cached text.
	 */
	public final void install() {
		Accessible accessible = this.tableControl.getAccessible();
		accessible.addAccessibleListener(this);
		accessible.addAccessibleControlListener(this);
	}
}
