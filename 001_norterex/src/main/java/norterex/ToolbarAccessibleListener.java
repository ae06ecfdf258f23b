package norterex;

import java.util.List;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Describes the toolbar's items to screen readers; child ids are indices into the items.
 */
final class ToolbarAccessibleListener extends AccessibleControlAdapter {
	final Toolbar toolbar;

	ToolbarAccessibleListener(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void getChildCount(AccessibleControlEvent event) {
		event.detail = toolbar.items.size();
	}

	@Override
	public void getChildAtPoint(AccessibleControlEvent event) {
		Point point = toolbar.toControl(event.x, event.y);
		ToolbarItem item = toolbar.itemAt(point.x, point.y);
		// A point on no item, or on an item no longer in the list, maps to the toolbar itself.
		int index = item != null ? toolbar.items.indexOf(item) : -1;
		event.childID = index >= 0 ? index : ACC.CHILDID_SELF;
	}

	@Override
	public void getRole(AccessibleControlEvent event) {
		// Every child id other than CHILDID_SELF reports a push button, whatever kind of item it
		// is.
		event.detail = event.childID == ACC.CHILDID_SELF ? ACC.ROLE_TOOLBAR : ACC.ROLE_PUSHBUTTON;
	}

	@Override
	public void getValue(AccessibleControlEvent event) {
		List items = toolbar.items;
		// The range check skips CHILDID_SELF and ids beyond the current items; for those, result
		// is left unset.
		if (event.childID >= 0 && event.childID < items.size()) {
			event.result = ((ToolbarItem) items.get(event.childID)).getTooltip();
		}
	}
}
