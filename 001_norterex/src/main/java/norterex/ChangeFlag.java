/*
 * Latching change flag that forwards only the first change notification to a listener until a
 * caller consumes it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeFlag implements SettingsDirtyListener {

	private boolean changed;

	@Nullable
	private SettingsDirtyListener listener;

	public ChangeFlag() {
	}

	@Override
	public void setChanged() {
		// Without a listener the flag is never set, so consumeChanged keeps returning false.
		if (this.listener != null && !this.changed) {
			this.changed = true;
			this.listener.setChanged();
		}
	}

	public boolean consumeChanged() {
		if (this.changed) {
			this.changed = false;
			return true;
		} else {
			return false;
		}
	}

	public void setListener(@NotNull SettingsDirtyListener changeListener) {
		this.listener = changeListener;
	}
}
