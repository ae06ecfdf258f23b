/*
 * Action that shows an EncodingAction built from the blame model's current charset and the shell
 * scope. The callback is an EncodingApplier given this task and that action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BlameRefreshTask extends Action {

    final BlameModel repository;
    final DiffPreferences selection;
    private final ShellScope context;

    public BlameRefreshTask(@NotNull BlameModel repository, @NotNull DiffPreferences selection, @NotNull ShellScope context) {
        this.repository = repository;
        this.selection = selection;
        this.context = context;
    }

    @Override
    protected void execute() {
        EncodingAction condition = new EncodingAction(repository.getCharset(), context);
        condition.show(new EncodingApplier(this, condition));
    }
}
