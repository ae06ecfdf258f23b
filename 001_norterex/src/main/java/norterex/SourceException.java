/*
 * Builds exceptions for configuration source errors through static factories only, since every
 * constructor is private.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceException extends GitConfigException
{
    public static SourceException of(@NotNull String name, @Nullable Integer line, @NotNull String message) {
        return new SourceException(formatMessage(name, line, message));
    }

    /**
     * Uses the cause's message as the text, so a cause without a message yields just the name and
     * line.
     */
    public static SourceException ofCause(@NotNull String name, @Nullable Integer line, @NotNull Throwable cause)
    {
        return new SourceException(formatMessage(name, line, cause.getMessage()), cause);
    }

    public static SourceException fromMessage(@NotNull String message)
    {
        return new SourceException(message);
    }

    public static SourceException withDetail(@NotNull String message, @NotNull String detail, @NotNull Throwable cause)
    {
        return new SourceException(message, detail, cause);
    }

    /**
     * Takes over the wrapped exception's message unchanged, without a name or line prefix.
     */
    public static SourceException wrapping(@NotNull Throwable e)
    {
        return new SourceException(e.getMessage(), e);
    }

    private SourceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private SourceException(String message, String details, Throwable cause)
    {
        super(message, details, cause);
    }

    private SourceException(String message)
    {
        super(message);
    }

    private static @NotNull String formatMessage(@NotNull String name, @Nullable Integer line, @Nullable String message)
    {
        return "Error in " + name + (line != null ? ", line " + line : "") + (message != null ? ": " + message : "");
    }
}
