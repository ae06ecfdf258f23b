/*
 * A token store that holds nothing: lookups always return null, stores are dropped and the token
 * list is empty. Only the non-null name check is enforced.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullTokenStore implements TokenStore {
	@Override
	@Nullable
	public SecretEntry findToken(@NotNull String name) {
		if (name == null) {
			throwNullViolation(0);
		}

		return null;
	}

	@Override
	public void storeToken(@NotNull String name, @Nullable String secretToken) {
		if (name == null) {
			throwNullViolation(1);
		}

	}

	@Override
	public List getAllTokens() {
		// List.of() is immutable, so callers cannot add to it.
		return List.of();
	}

	private static void throwNullViolation(int ordinal) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
	}
}
