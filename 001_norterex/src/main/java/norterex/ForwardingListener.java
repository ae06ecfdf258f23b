/*
 * View handler that forwards key/value events to tree items that handle them. A non-null value
 * must be a BranchTreeNode; it is forwarded only when its item is a StateStore. Menu requests are
 * forwarded only when the context itself is a StateStore, and getValue always returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ForwardingListener implements StateStore {

	ForwardingListener(BranchPanel panel) {
	}

	@Override
	public void setValue(@NotNull String key, @Nullable Object value) {
		if ((value != null ? ((BranchTreeNode) value).getItem() : null) instanceof StateStore listener) {
			listener.setValue(key, value);
		}

	}

	@Override
	@Nullable
	public String getValue(@NotNull String key) {
		return null;
	}

	@Override
	public void setValueWithMenu(@NotNull String name, @Nullable Object context, @NotNull MenuBuilder menu, @NotNull Control control) {
		if (context instanceof StateStore s) {
			s.setValueWithMenu(name, context, menu, control);
		}

	}
}
