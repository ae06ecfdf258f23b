/*
 * License failure that keeps a machine-readable error code beside its user-facing message; used
 * for the expired on-premise license (O06).
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LicenseCodedException extends LicenseException {
    private final @NotNull String errorCode;

    public LicenseCodedException(@NotNull String errorCode, @NotNull String message) {
        super(message);

        this.errorCode = errorCode;
    }

    public @NotNull String getErrorCode() {
        return errorCode;
    }
}
