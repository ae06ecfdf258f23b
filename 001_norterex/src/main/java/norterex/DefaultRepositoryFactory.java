/*
 * Creates a Repository6 for a working-tree path. Each one is handed the ConfigContext held by the
 * factory, the default index provider, the default packed-refs reader and the caller's listener.
 * Closing a repository goes back through the factory, which releases that repository's handle.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class DefaultRepositoryFactory implements RepositoryTreeFactory {

    private final ConfigContext fileSystem;

    /**
     * Constructs a new DefaultRepositoryFactory.
     *
     * @param gitExecutableOrCygwinPath The path to Git executable or Cygwin installation.
     * @see GitExecutable#getConfig(Path)
     */
    public DefaultRepositoryFactory(Path gitExecutableOrCygwinPath) {
        this(GitExecutable.getConfig(gitExecutableOrCygwinPath));
    }

    /**
     * Constructs a new DefaultRepositoryFactory.
     *
     * @param fileSystem The file system passed to the created repositories.
     * @see GitExecutable#getConfig(Path)
     */
    public DefaultRepositoryFactory(ConfigContext fileSystem) {
        this.fileSystem = fileSystem;
    }

    @NotNull
    @Override
    public Repository6 open(@NotNull Path path, @NotNull TreeChecker listener) {
        if (path == null) {
            failNullCheck(2);
        }
        if (listener == null) {
            failNullCheck(3);
        }

        return new Repository6(path, this, fileSystem, RepoIndexProvider.DEFAULT, PackedRefsReader.DEFAULT, listener);
    }

    @Override
    public void close(@NotNull Repository6 repository) {
        if (repository == null) {
            failNullCheck(4);
        }

        repository.closeHandle();
    }

    /**
     * Throws IllegalArgumentException with the parameter position in its message. Codes 1 and 3
     * report position 1, and every other code, such as 2 or 4, reports position 0.
     */
    private static void failNullCheck(int parameterIndex) {
        String message = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[1];
        switch (parameterIndex) {
            case 1:
            case 3:
                formatArgs[0] = "1";
                break;
            default:
                formatArgs[0] = "0";
                break;
        }
        String message1 = String.format(message, formatArgs);
        throw new IllegalArgumentException(message1);
    }
}
