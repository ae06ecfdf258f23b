/*
 * Holds a size and a requested flag. apply copies the request into the applied state only when
 * width and height are both positive. isEnabled reports true when there is a size and the
 * commit-message option is on, and otherwise returns the last applied value.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

final class SizedToggleState {

	private static final BooleanProperty selectIndexOnFocusProp = new SelectIndexOnFocusCommitMessageOption();

	private int width;
	private int height;
	private boolean requested;
	private boolean applied;

	public SizedToggleState() {
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setRequested(boolean state) {
		requested = state;
	}

	public void apply() {
		// Without a positive size only the latest request is kept, and it takes effect at the next
		// apply once a size is set.
		if (!hasSize()) {
			return;
		}

		if (applied != requested) {
			applied = requested;
		}
	}

	public boolean isEnabled() {
		final boolean base = hasSize()
				&& selectIndexOnFocusProp.getValueSynchronized();

		if (base) {
			return true;
		}

		return applied;
	}

	private boolean hasSize() {
		// Zero or a negative value in either dimension counts as no size, so 100 by 0 has none.
		final boolean result = width > 0 && height > 0;

		return result;
	}
}
