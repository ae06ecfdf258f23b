/*
 * Callback that asks for an immediate refresh limited to path filters; NONE ignores every request.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ProviderRefreshRequester {
	void refreshNow( @NotNull Set pathFilters );

	static final ProviderRefreshRequester NONE = pathFilters -> {
	};
}
