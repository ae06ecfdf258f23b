/*
 * Action that asks the repositories frame to select the context's current selection. It applies
 * only when an extra action context is supplied, although performOn does not use that context.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileActionTarget extends ContextAwareAction {
    private final RepositoriesFrame target;

    public FileActionTarget(RevisionViewModel viewModel, RepositoriesFrame frame) {
        super(viewModel);
        this.target = frame;
    }

    @Override
    protected boolean checkApplicable(@NotNull RepoContext context, @Nullable ActionContext extra) {
        return extra != null;
    }

    @Override
    protected void performOn(@NotNull RepoContext context, @Nullable ActionContext extra) {
        // The selection is wrapped in a one-element set because select takes a collection.
        target.select((Collection) Collections.singleton(context.getSelection()));
    }
}
