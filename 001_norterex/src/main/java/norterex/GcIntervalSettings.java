package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Days between garbage collections of a repository when idle; 0 turns them off.
 */
public final class GcIntervalSettings {
	private final RangedValue gcIntervalDays;

	public GcIntervalSettings(@NotNull PrefsNode prefs) {
		// Stored under gcIntervalDays with a default of 7 days, bounded by 0 and
		// Integer.MAX_VALUE.
		this.gcIntervalDays = new RangedValue("gcIntervalDays", 7, 0, Integer.MAX_VALUE, prefs);
	}

	public int getGcIntervalDays() {
		return gcIntervalDays.getValue();
	}

	public void setGcIntervalDays(int days) {
		gcIntervalDays.setValue(days);
	}
}
