/*
 * Decides what tokenizing failures do; PASS_THROUGH rethrows them, which skips the Language.None
 * fallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LocalizedExceptionHandler {
	LocalizedExceptionHandler PASS_THROUGH = (e) -> {
		throw e;
	};

	void handle(@NotNull LocalizedException e);
}
