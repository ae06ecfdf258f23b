/*
 * Choice field whose items are repository ids, each displayed by its owner.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RepositoryIdChoiceField extends ChoiceField {

    RepositoryIdChoiceField(RepositoryPickerPage page, String label, Composite parent) {
        super(label, parent);
    }

    @NotNull
    protected String repositoryName(@NotNull RepositoryId repositoryId) {
        return repositoryId.getOwner();

    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        // Every item must be a RepositoryId, or the cast fails.
        return repositoryName((RepositoryId) item);
    }


}
