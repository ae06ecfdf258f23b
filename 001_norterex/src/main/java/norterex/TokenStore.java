/*
 * Named secret token storage; NONE is a shared store that keeps nothing. getTokenValue looks up an
 * entry by name and returns its description, or null when none is found.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TokenStore {
	TokenStore NONE = new NullTokenStore();

	@Nullable
	SecretEntry findToken(@NotNull String name);

	void storeToken(@NotNull String name, @Nullable String token);

	List getAllTokens();

	@Nullable
	default String getTokenValue(@NotNull String name) {
		if (name == null) {
			throwNullViolation(0);
		}

		SecretEntry entry = this.findToken(name);
		return entry != null ? entry.getDescription() : null;
	}

	private static void throwNullViolation(int ordinal) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
	}
}
