/*
 * Callback that receives a generated token together with its list of scopes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TokenListener {
	void onTokenReceived(@NotNull String token, @NotNull List<String> scopes);
}
