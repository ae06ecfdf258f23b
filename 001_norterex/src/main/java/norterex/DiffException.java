package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thrown by the strict assertion helpers and at other states that should be impossible; unlike a
 * plain BugException it keeps a detail text apart from the message. Without a detail, the message
 * is the detail.
 */
public class DiffException extends BugException {
    /**
     * Null only when a caller passes null; the one-argument constructor stores the message here.
     */
    private final String detail;

    public DiffException(@NotNull String message) {
        // The message doubles as the detail, so getDetail is never null for this constructor.
        this(message, message);
    }

    public DiffException(@NotNull String message, @Nullable String detail) {
        super(message);
        this.detail = detail;
    }

    public DiffException(@NotNull String message, @Nullable String detail, @NotNull Throwable cause) {
        super(message, cause);
        this.detail = detail;
    }

    @Nullable
    public String getDetail() {
        return detail;
    }
}
