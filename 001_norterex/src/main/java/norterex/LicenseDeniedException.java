/*
 * License failure for a refused request, carrying the error type, an optional server error ID and
 * whether retrying may help. The three-argument constructor makes it non-retryable. The
 * constructor asserts the ID is null or already lowercase, so callers lowercase it first; the 429
 * rate-limit case is the retryable one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseDeniedException extends LicenseException {
    private final @NotNull LicenseErrorType type;
    private final @Nullable String errorId;
    private final boolean retryable;

    public LicenseDeniedException(@NotNull String message, @NotNull LicenseErrorType type, @Nullable String errorId) {
        this(message, type, errorId, false);
    }

    public LicenseDeniedException(
            @NotNull String message,
            @NotNull LicenseErrorType type,
            @Nullable String errorId,
            boolean retryable) {
        super(message);

        Assertions.assertTrue(errorId == null || errorId.toLowerCase().equals(errorId));

        this.type = type;
        this.errorId = errorId;
        this.retryable = retryable;
    }

    public @NotNull LicenseErrorType getType() {
        return type;
    }

    public @Nullable String getErrorId() {
        return errorId;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
