/*
 * Immutable person identity made of name, email, time and time zone offset, convertible to and
 * from JGit's PersonIdent. Name and email may be null. nameOrEmail and getContact fall back from
 * the name to the email, while getDisplayName cleans the name for display. Equality and hashing
 * cover all four fields.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersonIdent2 {
	/**
	 * Built once from a JGit PersonIdent with "?" as both name and email, so it takes its time
	 * from when the class is initialised.
	 */
	public static final PersonIdent2 UNKNOWN = fromPersonIdent(new PersonIdent("?", "?"));
	
	public static @NotNull PersonIdent2 create(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset) {
		return new PersonIdent2(name, email, when, timeZoneOffset);
	}

	public static @NotNull PersonIdent2 fromPersonIdent(@NotNull PersonIdent personIdent) {
		return new PersonIdent2(personIdent.getName(), personIdent.getEmailAddress(), personIdent.getWhen(), personIdent.getTimeZoneOffset());
	}

	public static @Nullable String nameOf(@Nullable PersonIdent2 personIdent) {
		return personIdent != null ? personIdent.name : null;
	}

	public static String nameOrEmail(@NotNull PersonIdent2 personIdent) {
		final String name = personIdent.name;
		final String email = personIdent.email;
		// Prefers the name, even an empty one, and uses the email only when the name is null.
		return Assertions.requireNotNull(name != null ? name : email);
	}

	/**
	 * The name to show for this person, or the email when no name is set.
	 */
	public String getContact() {
		return nameOrEmail(this);
	}

	private final String email;
	private final String name;
	private final Date when;
	private final int timeZoneOffset;

	public PersonIdent2(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset) {
		this.name = name;
		this.email = email;
		this.when = when;
		this.timeZoneOffset = timeZoneOffset;
	}

	@Override
	public int hashCode() {
		final int nameHash = name != null ? name.hashCode() : 0;
		final int emailHash = email != null ? email.hashCode() : 0;
		final int whenHash = when.hashCode();
		// A plain XOR of the four parts, with the offset mixed in directly.
		return nameHash ^ emailHash ^ whenHash ^ timeZoneOffset;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		final PersonIdent2 other = (PersonIdent2) obj;
		return Objects.equals(this.name, other.name) && Objects.equals(this.email, other.email) && Objects.equals(this.when, other.when) && (this.timeZoneOffset == other.timeZoneOffset);
	}

	@Override
	public String toString() {
		// A null name or email prints as "null".
		return name + " <" + email + "> " + when;
	}

	public PersonIdent toPersonIdent() {
		return new PersonIdent(name, email, when.getTime(), timeZoneOffset);
	}

	public @Nullable String getName() {
		return name;
	}

	public @Nullable String getDisplayName() {
		String tmp = name;
		if (tmp != null) {
			// Carriage returns are removed and the result is trimmed; a name without them is left
			// untrimmed.
			if (StringUtils.containsChar(tmp, '\r')) {
				final StringBuilder buf = new StringBuilder(tmp.length());
				for (int i = 0; i < tmp.length(); ++i) {
					final char c = tmp.charAt(i);
					if (c != '\r') {
						buf.append(c);
					}
				}
				tmp = buf.toString().trim();
			}
			if (StringUtils.containsChar(tmp, '@') && email != null) {
				final String shrinked = tmp.replace(email, "").replaceAll(" {2,}", " ").trim();
				if (shrinked.length() > 0) {
					tmp = shrinked;
				}
			}
		}
		return tmp;
	}

	public @Nullable String getEmail() {
		return email;
	}

	public @NotNull Date getWhen() {
		return when;
	}

	public int getTimeZoneOffset() {
		return timeZoneOffset;
	}
}
