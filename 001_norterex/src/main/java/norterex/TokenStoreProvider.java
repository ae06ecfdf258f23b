/*
 * Hands out a token store for an optional password service, either returned directly or delivered
 * to a consumer.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TokenStoreProvider {
	@Nullable
	TokenStore getStore(@Nullable PasswordService passwordService);

	void getStoreAsync(@Nullable PasswordService passwordService, @NotNull Consumer consumer);
}
