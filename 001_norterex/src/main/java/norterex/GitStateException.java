package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An exception which occurs in an invalid Git repository environment.
 */
public final class GitStateException extends GitException {
    /**
     * Checks if the specified throwable is caused by a  {@link GitStateException GitStateException} which indicates that this directory is not a Git repository.
     *
     * @param throwable The throwable to examine.
     * @return {@code true} if the argument is (caused by) a GitStateException without a nested cause.
     */
    public static boolean isNotRepository(Throwable throwable) {
        // Looks at the root cause, so wrapped instances are found too.
        Throwable origThrowable = ExceptionUtils.getRootCause(throwable);

        // A missing nested cause means there was no admin directory at all, rather than a failed
        // check of an existing one.
        return (origThrowable instanceof GitStateException) && (((GitStateException) origThrowable).getCause() == null);
    }
    private final Path directory;

    /**
     * Constructs a new GitStateException.
     *
     * @param directory The directory that is not a valid /.git directory.
     * @param cause     The cause (can be <code>null</code>).
     */
    public GitStateException(@NotNull Path directory, @Nullable Throwable cause) {
        // The message is built before the null check, so a null directory shows up as "null" in it
        // before the exception is thrown.
        super("Repository '" + directory + "' is not valid.", cause);
        if (directory == null) {
            failNullCheck(0);
        }
        this.directory = directory;
    }

    /**
     * Gets the directory.
     *
     * @return The directory.
     */
    public Path getDirectory() {
        return directory;
    }

    /**
     * The only checked parameter is at position 0, so the index is ignored.
     */
    private static void failNullCheck(int parameterIndex) {
        String message = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[]{"0"};
        String message1 = String.format(message, formatArgs);
        throw new IllegalArgumentException(message1);
    }
}
