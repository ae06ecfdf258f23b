/*
 * Wraps one color setting stored under a key. The constructor loads it, or null when absent.
 * setColor saves every change to the store, while setDefaultColor fills in a value only in memory
 * and only when nothing was loaded.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorPreference {
	private final PrefsNode preferences;
	private final String key;
	@Nullable
	private Color color;

	public ColorPreference(PrefsNode preferences, String key) {
		this.preferences = preferences;
		this.key = key;
		this.color = Colors.getColor(preferences, key, null);
	}

	@NotNull
	public Color getColor() {
		// Relies on the store or setDefaultColor having supplied a color before the first call.
		return Assertions.requireNotNull(color);
	}

	public void setColor(@NotNull Color color) {
		this.color = color;
		if (preferences != null) {
			Colors.putColor(preferences, key, color);
		}
	}

	public void setDefaultColor(@NotNull Color color) {
		if (this.color == null) {
			this.color = color;
		}
	}
}
