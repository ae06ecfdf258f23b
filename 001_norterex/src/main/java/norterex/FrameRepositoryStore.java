/*
 * RepositoryStore backed by one RepositoryFrame. save looks the path up in the frame's workspace
 * and, when an entry is found, asks the frame to confirm closing just that entry; an unknown path
 * does nothing. createTarget builds a new MainFrameDisplayer over the same repository context and
 * returns the frame it creates, enforcing a non-null result.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FrameRepositoryStore implements RepositoryStore {
    final RepositoryFrame repository;

    FrameRepositoryStore(RepositoryFrame frame) {
        repository = frame;
    }

    @Override
    public void save(@NotNull Path path, @Nullable ViewMode mode) {
        if (path == null) {
            throwNullArgument(0);
        }
        // The lookup goes through the frame's repositoryContext, so the path must be registered in
        // that workspace for save to have any effect.
        RepositoryListEntry found = repository.repositoryContext.getModel().getWorkspace().findRepository(path);
        if (found != null) {
            repository.confirmClose(Set.of(found), null, false, true);
        }
    }

    @Override
    @NotNull
    public RepositoryFrame createTarget(@Nullable ViewMode mode, boolean flag) {
        RepositoryFrame frame = new MainFrameDisplayer(repository.repositoryContext).createTarget(mode, flag);
        if (frame == null) {
            throwNullArgument(1);
        }
        return frame;
    }

    /**
     * Index 0 is a null path and throws IllegalArgumentException; index 1 is a null return from
     * createTarget and throws IllegalStateException.
     */
    private static void throwNullArgument(int i) {
        String message;
        switch (i) {
            case 1:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int count;
        switch (i) {
            case 1:
                count = 0;
                break;
            default:
                count = 1;
                break;
        }
        Object[] args = new Object[count];
        switch (i) {
            case 1:
                break;
            default:
                args[0] = "0";
                break;
        }
        String formatted = String.format(message, args);
        RuntimeException exception;
        switch (i) {
            case 1:
                exception = new IllegalStateException(formatted);
                break;
            default:
                exception = new IllegalArgumentException(formatted);
                break;
        }
        throw exception;
    }
}
