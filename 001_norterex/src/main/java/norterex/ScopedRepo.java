/*
 * Describes a repository root at a location inside a WorkTreeModel, built on the RepositoryInfo
 * state handed to the superclass. The model is held only weakly, so getRepo returns null when the
 * model was null or is no longer reachable. create and createDefault build state with defaultState
 * without opening the repository. createWrapped and the bare branch of derive open it through
 * openFromTree, with a callback that builds the instance from the resulting data.
 */
package norterex;

import java.lang.ref.WeakReference;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScopedRepo extends RepositoryInfo {
    /**
     * Held weakly, so this object never keeps its model alive.
     */
    private final WeakReference repoRef;
    private final FsPath location;

    /**
     * Only context is checked here; the state is built with a null validity status.
     */
    public static ScopedRepo create(Path path, FsPath location, WorkTreeModel model, @NotNull ConfigContext context) {
        if (context == null) {
            throwNullViolation(0);
        }

        return new ScopedRepo(location, model, defaultState(path, context, (ValidityStatus)null));
    }

    /**
     * Always placed at FsPath.ROOT with status MISSING; the model may be null.
     */
    public static ScopedRepo createDefault(Path path, @Nullable WorkTreeModel model, @NotNull ConfigContext context) {
        if (context == null) {
            throwNullViolation(1);
        }

        return new ScopedRepo(FsPath.ROOT, model, defaultState(path, context, ValidityStatus.MISSING));
    }

    /**
     * A non-bare client gets a new root-level instance through createDefault, which keeps the
     * source's root path and model but not its location. A bare client opens the repository and
     * index and keeps the source's location.
     */
    public static ScopedRepo derive(ScopedRepo source, RepositoryClient client) throws GitException {
        if (!client.isBare()) {
            return createDefault(source.getRootPath(), source.getRepo(), client.getGitExecutable().getRepositoryConfig());
        }
        else {
            Repository6 repository = client.openRepository();
            RepoIndex index = repository.getIndex();
            return (ScopedRepo)openFromTree(source.getRootPath(), source.location.isRoot(), repository, index, client.getGitExecutable().getExecutablePath(), (data) -> {
                // requireNotNull fails here if the source's model has already been collected.
                return new ScopedRepo(source.location, Assertions.requireNotNull((WorkTreeModel)source.repoRef.get()), data);
            });
        }
    }

    /**
     * Works like the bare branch of derive, but with the caller's path, location and model; index
     * and executable path may be null.
     */
    public static ScopedRepo createWrapped(Path path, FsPath location, WorkTreeModel model, Repository6 repository, @Nullable RepoIndex index, @Nullable Path executablePath) throws GitException {
        return (ScopedRepo)openFromTree(path, location.isRoot(), repository, index, executablePath, (data) -> {
            return new ScopedRepo(location, model, data);
        });
    }

    private ScopedRepo(@NotNull FsPath location, @Nullable WorkTreeModel model, @NotNull RootContext data) {
        if (location == null) {
            throwNullViolation(2);
        }

        if (data == null) {
            throwNullViolation(3);
        }

        // The null checks run before the superclass constructor, so a null argument never reaches
        // RepositoryInfo.
        super(data);
        this.repoRef = new WeakReference(model);
        this.location = location;
    }

    @Nullable
    public WorkTreeModel getRepo() {
        return (WorkTreeModel)this.repoRef.get();
    }

    /**
     * Joins the given relative path onto this repository's location with FsPath.append; the stored
     * location is not changed.
     */
    public FsPath resolveAgainst(FsPath relative) {
        return this.location.append(relative);
    }

    @NotNull
    public FsPath getLocation() {
        FsPath value = this.location;
        if (value == null) {
            throwNullViolation(4);
        }

        return value;
    }

    @NotNull
    public ResourceRef asRef() {
        // Returns a new ResourceRef on every call, pointing at this repository's own root.
        return new ResourceRef(this, FsPath.ROOT);
    }

    // Throws the exception for a violated @NotNull contract.
    private static void throwNullViolation(int index) {
        // Reported argument numbers follow parameter positions. Index 0 (create's context) reports
        // 3; indices 1 (createDefault's context) and 3 (constructor data) report 2; index 2
        // (constructor location) reports 0. Index 4 is the getter and gives IllegalStateException.
        String message;
        switch (index) {
            case 4:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }

        int argCount;
        switch (index) {
            case 4:
                argCount = 0;
                break;
            default:
                argCount = 1;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
            case 3:
                args[0] = "2";
                break;
            case 2:
                args[0] = "0";
                break;
            case 4:
                break;
            default:
                args[0] = "3";
        }

        String text = String.format(message, args);
        RuntimeException exception;
        switch (index) {
            case 4:
                exception = new IllegalStateException(text);
                break;
            default:
                exception = new IllegalArgumentException(text);
        }

        throw exception;
    }
}
