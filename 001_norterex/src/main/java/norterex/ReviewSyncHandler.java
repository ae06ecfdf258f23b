/*
 * File action that passes the repository of a log-window selection to a ReviewConfigurator built
 * from the project and action contexts. doAccept and execute cast their argument to
 * LogWindowSelection and delegate to accepts and refreshSelection. The constructor calls
 * refreshState after the configurator is assigned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the selection, when it has a source, on to the review configurator.
 */
public final class ReviewSyncHandler extends BaseFileAction {
    private final ReviewConfigurator context;

    public ReviewSyncHandler(@NotNull ReviewProjectContext projectContext, @NotNull LogWindowSelection selection, @NotNull ActionContext2 actionContext) {
        super(selection);
        if (projectContext == null) throwNotNull(0);
        if (selection == null) throwNotNull(1);
        if (actionContext == null) throwNotNull(2);


        this.context = new ReviewConfigurator(projectContext, actionContext);

        refreshState();
    }

    protected boolean accepts(@NotNull LogWindowSelection selection) {
        if (selection == null) throwNotNull(3);
        // A selection qualifies only when findRepository(false) returns a repository;
        // refreshSelection later reads it through getRepository(false).
        return selection.findRepository(false) != null;
    }

    protected void refreshSelection(@NotNull LogWindowSelection selection) {
        if (selection == null) throwNotNull(4);
        this.context.configure(selection.getRepository(false));
    }

    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent component) {
        // The cast throws ClassCastException for any component that is not a LogWindowSelection.
        return accepts((LogWindowSelection) component);
    }

    @Override
    protected void execute(@NotNull Object selection) {
        refreshSelection((LogWindowSelection) selection);
    }

    private static void throwNotNull(int index) {
        // Index 1 names position 1, index 2 names position 2, and the rest name position 0.
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{index == 1 ? "1" : (index == 2 ? "2" : "0")}));
    }
}
