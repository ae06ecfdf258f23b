/*
 * Immutable pair of paths in which the first is required and the second may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PathPair
{
    @NotNull
    final Path first;
    @Nullable
    final Path second;

    PathPair(@NotNull Path first, @Nullable Path second)
    {
        if (first == null) {
            throwNotNull(0);
        }

        this.first = first;
        this.second = second;
    }

    @Override
    public String toString()
    {
        // A null second path prints as "null", so a pair with no second path prints as the first
        // path followed by " null".
        return this.first + " " + this.second;
    }

    private static void throwNotNull(int index) {
        String format;
        switch (index) {
            case 0:
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int argCount;
        switch (index) {
            case 0:
            default:
                argCount = 1;
                break;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 0:
            default:
                args[0] = "0";
        }

        String msg = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 0:
            default:
                exception = new IllegalArgumentException(msg);
        }

        throw exception;
    }
}
