package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a Log view for the selected repository, or a new target when none is selected.
 */
public final class StandardWindowAction extends AbstractRepositoryItem {

    private final RepositoryStore store;

    @Nullable
    public static Action create(@NotNull final RepositoryStore store, @NotNull final BranchNode3 selection, @NotNull final ActionContext2 env, @NotNull final ActionOptions commandHandler, final HasLicenseType hasLicenseType) {
        if (store == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }
        if (commandHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        }
        // hasLicenseType is not null-checked; a null value throws NullPointerException here.
        if (!hasLicenseType.getType().isCommercial()) {
            return null;
        }
        return new StandardWindowAction(store, selection, env, commandHandler);
    }

    private StandardWindowAction(final RepositoryStore store, final BranchNode3 selection, final ActionContext2 env, final ActionOptions commandHandler) {
        super(selection, env, commandHandler);
        this.store = store;
        // initialize runs only after store is set.
        this.initialize();
    }

    /**
     * Always enabled, whatever the selection.
     */
    protected boolean isEnabled(@NotNull final BranchNode3 selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        return true;
    }

    protected void performOn(@NotNull final BranchNode3 selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        final RepositoryInfo repositoryHandle = selection.getRepository();
        if (repositoryHandle != null) {
            this.store.save(repositoryHandle.getRootPath(), ViewMode.standard);
        }
        else {
            this.store.createTarget(ViewMode.standard, true);
        }
    }

    @Override
    protected boolean isEnabled(@NotNull final CommandAwareComponent target) {
        // Both overrides cast the target to BranchNode3; any other target throws
        // ClassCastException.
        return this.isEnabled((BranchNode3)target);
    }

    @Override
    protected void perform(@NotNull final Object target) {
        this.performOn((BranchNode3)target);
    }

}
