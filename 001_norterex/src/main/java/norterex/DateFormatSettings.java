package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The date format of the preferences: a SimpleDateFormat pattern, or none for the short date and
 * time format of the locale.
 */
public final class DateFormatSettings implements DateFormatProvider {
	private final PrefsNode prefs;
	private final List<Runnable> listeners = new ArrayList<>();
	@Nullable
	private String pattern;

	public DateFormatSettings(@NotNull PrefsNode prefs) {
		this.prefs = prefs;
		// Null when no pattern is stored, meaning the locale default.
		this.pattern = prefs.getString("pattern", null);
	}

	@Override
	@NotNull
	public DateFormat getDateFormat() {
		if (pattern != null) {
			try {
				// A new instance per call, so callers share no formatter state.
				return new SimpleDateFormat(pattern);
			} catch (IllegalArgumentException e) {
				// an invalid stored pattern falls back to the default
			}
		}
		// The locale's short date and short time, also used when the stored pattern is invalid.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

	@Nullable
	public String getPattern() {
		return pattern;
	}

	/**
	 * Null restores the default format; the listeners are told about a change.
	 */
	public void setPattern(@Nullable String pattern) {
		// Equal values, including both null, neither write the preferences nor notify.
		if (Objects.equals(pattern, this.pattern)) {
			return;
		}
		this.pattern = pattern;
		if (pattern != null) {
			prefs.putString("pattern", pattern);
		} else {
			prefs.remove("pattern");
		}
		// Runs over a copy, so a listener may add listeners while it runs without a
		// ConcurrentModificationException.
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}

	void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}
}
