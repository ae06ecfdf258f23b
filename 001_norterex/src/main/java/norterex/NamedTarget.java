/*
 * Pairs a name with a PersonIdent2 in package-visible final fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NamedTarget {
	final String name;
	final PersonIdent2 target;

	public NamedTarget(@NotNull String name, @NotNull PersonIdent2 target) {
		this.name = name;
		this.target = target;
	}
}
