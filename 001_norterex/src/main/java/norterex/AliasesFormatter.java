/*
 * Turns a review user into text for an "Aliases" column: toText casts its argument to ReviewUser,
 * and the aliases are joined in iteration order with ", " between them.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class AliasesFormatter extends DelegatingComparator {

	public static String joinAliases(ReviewUser user) {
		StringBuilder builder = new StringBuilder();
		Iterator iterator = user.getAliases().iterator();

		while (iterator.hasNext()) {
			builder.append((String) iterator.next());
			// The separator is added only when another alias follows, so there is no trailing
			// comma, and an empty alias list gives an empty string.
			if (iterator.hasNext()) {
				builder.append(", ");
			}
		}

		return builder.toString();
	}

	public AliasesFormatter() {
		super("Aliases");
	}

	public String formatAliases(@NotNull ReviewUser user) {
		return joinAliases(user);
	}

	@Override
	public String toText(@NotNull Object o) {
		return formatAliases((ReviewUser)o);
	}
}
