/*
 * Holds an optional name and a required email. toString prints nothing for a null name before the
 * email in angle brackets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NameEmailPair {
	final String name;
	final String email;

	public NameEmailPair(@Nullable String name, @NotNull String email) {
		this.name = name;
		this.email = email;
	}

	public String toString() {
		return "(" + (this.name != null ? this.name : "") + " <" + this.email + ">)";
	}
}
