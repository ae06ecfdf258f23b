/*
 * Formats a review user for a "Name" column by returning its name, with toText casting its
 * argument to ReviewUser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NameFormatter extends DelegatingComparator {

	public NameFormatter() {
		super("Name");
	}

	public String getName(@NotNull ReviewUser user) {
		return user.getName();
	}

	@Override
	public String toText(@NotNull Object o) {
		return getName((ReviewUser)o);
	}
}
