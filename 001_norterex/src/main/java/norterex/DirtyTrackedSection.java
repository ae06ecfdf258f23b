/*
 * Settings section whose change listener is a ChangeFlag, so edits to it and to the child sections
 * it creates latch one flag that callers poll and clear.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DirtyTrackedSection extends SettingsSection {

	public DirtyTrackedSection() {
		super(new ThreadReadWriteLock(), new ChangeFlag());
	}

	public boolean consumeChanged() {
		lock.lockRead();
		try {
			return ((ChangeFlag) listener).consumeChanged();
		} finally {
			lock.unlockRead();
		}
	}

	public void setListener(@NotNull SettingsDirtyListener changeListener) {
		((ChangeFlag) listener).setListener(changeListener);
	}
}
