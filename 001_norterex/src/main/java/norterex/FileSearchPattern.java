package norterex;

import java.util.Locale;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * How a typed file name is matched: by the capitals of camel case names, as wildcard pattern or as
 * regular expression.
 */
public enum FileSearchPattern {
	FIRST("Camel Case"),
	SECOND("Wildcards"),
	THIRD("Regular Expression");

	@NotNull
	private final String label;

	FileSearchPattern(@NotNull String label) {
		this.label = label;
	}

	@NotNull
	public static FileSearchPattern load(@NotNull String key, @NotNull PrefsNode prefs) {
		// A missing or unknown stored name falls back to FIRST.
		String name = prefs.getString(key, null);
		for (FileSearchPattern pattern : values()) {
			if (pattern.name().equals(name)) {
				return pattern;
			}
		}
		return FIRST;
	}

	public void store(@NotNull String key, @NotNull PrefsNode prefs) {
		// The constant name is stored, not the label, so relabeling keeps stored choices readable.
		prefs.putString(key, name());
	}

	@NotNull
	public static PatternFactory createState(boolean caseSensitive, @NotNull FileSearchPattern pattern) {
		switch (pattern) {
		case SECOND:
			return text -> {
				// Without case sensitivity, pattern and candidate are both lowercased with the
				// ROOT locale, so the user's locale never changes the match.
				GlobPattern glob = new GlobPattern(caseSensitive ? text : text.toLowerCase(Locale.ROOT));
				return caseSensitive ? glob : candidate -> glob.test(candidate.toString().toLowerCase(Locale.ROOT));
			};
		case THIRD:
			// null lets the pattern decide: case-insensitive only without upper-case letters
			return new RegexPatternFactory(caseSensitive ? Boolean.FALSE : null);
		default:
			return CamelCasePatternFactory.INSTANCE;
		}
	}

	@Override
	public String toString() {
		return label;
	}
}
