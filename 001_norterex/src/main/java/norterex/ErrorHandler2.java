package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * PASS_THROUGH rethrows, so the caller sees the exception.
 */
public interface ErrorHandler2 {
	ErrorHandler2 PASS_THROUGH = (e) -> {
		throw e;
	};

	void handle(@NotNull LocalizedException e);
}
