/*
 * Base for actions on working-tree files. canRun enables a subclass only in the wt section, only
 * for a non-empty commit file set, and only when the subclass's isStageable accepts that set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class EditAction extends AbstractCommitAction {
    protected abstract boolean isStageable(@NotNull FileSet files);

    protected EditAction(RevisionViewModel model) {
        super(model);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        if (event.getMode() != ViewSection.wt) {
            return false;
        }

        final FileSet files = event.getCommitOptions();
        if (!files.isNotEmpty()) {
            return false;
        }

        // isStageable is reached only after both checks above pass, so subclasses never see an
        // empty set.
        return isStageable(files);
    }
}
