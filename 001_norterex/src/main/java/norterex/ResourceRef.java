/*
 * Pairs a ScopedRepo with a path inside it and presents the pair as a TreeProvider. Names come
 * from the path, the file system path is resolved through the repository, and the tree root and
 * location are the repository itself. Both parts are set once at construction and must be
 * non-null. equals and hashCode always throw BugException, so instances can be compared only by
 * identity and cannot serve as hash keys.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class ResourceRef implements TreeProvider {
    private final ScopedRepo repo;
    private final FsPath location;

    /**
     * Protected, so outside the package only subclasses can create one; ScopedRepo.asRef builds
     * one for a repository's own root.
     */
    protected ResourceRef(@NotNull ScopedRepo repo, @NotNull FsPath location) {
        if (repo == null) {
            throwNullViolation(0);
        }

        if (location == null) {
            throwNullViolation(1);
        }

        this.repo = repo;
        this.location = location;
    }

    /**
     * Any equals call fails, including calls made inside collections.
     */
    @Override
    public final boolean equals(Object other) {
        throw new BugException();
    }

    @Override
    public final int hashCode() {
        throw new BugException();
    }

    @Override
    public final String toString() {
        // Gives the repository's own text in brackets, a space, and then the location.
        return "[" + this.repo + "] " + this.location;
    }

    @NotNull
    public final ScopedRepo getRepo() {
        ScopedRepo value = this.repo;
        if (value == null) {
            throwNullViolation(2);
        }

        return value;
    }

    @Override
    @NotNull
    public final String getRefNameText() {
        String value = this.location.getName();
        if (value == null) {
            throwNullViolation(3);
        }

        return value;
    }

    @Override
    @NotNull
    public final String getCanonicalName() {
        // If the relative text is "src/main", Windows gets "src\main"; where the separator is
        // already '/', the text is unchanged.
        String value = PathConverter.toRelativePath(this.location).replace('/', File.separatorChar);
        if (value == null) {
            throwNullViolation(4);
        }

        return value;
    }

    @Override
    @NotNull
    public final Path getPath() throws InvalidFsPathException {
        // Resolution goes through the repository and may fail with InvalidFsPathException.
        Path value = this.repo.toPath(this.location);
        if (value == null) {
            throwNullViolation(5);
        }

        return value;
    }

    @Override
    @NotNull
    public final FsPath getRefName() {
        FsPath value = this.location;
        if (value == null) {
            throwNullViolation(6);
        }

        return value;
    }

    /**
     * The tree root and the location both return the repository through the null-checked getRepo.
     */
    @Override
    @NotNull
    public RepositoryInfo getTreeRoot() {
        return this.getRepo();
    }

    @Override
    @NotNull
    public RepoPaths getLocation() {
        return this.getRepo();
    }

    // Throws the exception for a violated @NotNull contract.
    private static void throwNullViolation(int index) {
        // Indices 0 and 1 are the constructor arguments and give IllegalArgumentException naming
        // argument 0 or 1. Indices 2 to 6 are getters and give IllegalStateException with no
        // argument.
        String message;
        switch (index) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }

        int argCount;
        switch (index) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                argCount = 0;
                break;
            default:
                argCount = 1;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                args[0] = "0";
        }

        String text = String.format(message, args);
        RuntimeException exception;
        switch (index) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                exception = new IllegalStateException(text);
                break;
            default:
                exception = new IllegalArgumentException(text);
        }

        throw exception;
    }
}
