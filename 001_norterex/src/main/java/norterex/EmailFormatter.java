/*
 * Formats a review user for an "Email" column by returning the user's login; toText casts its
 * argument to ReviewUser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class EmailFormatter extends DelegatingComparator {

	public EmailFormatter() {
		super("Email");
	}

	public String getEmail(@NotNull ReviewUser user) {
		return user.getLogin();
	}

	@Override
	public String toText(@NotNull Object o) {
		return getEmail((ReviewUser)o);
	}
}
