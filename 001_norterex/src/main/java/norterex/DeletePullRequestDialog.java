/*
 * Confirmation dialog for deleting a pull request, asking whether its comments go too. The
 * checkbox starts ticked. hasChildShells copies its state into deleteComments, which
 * isDeleteComments returns to the task.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeletePullRequestDialog extends StandardDialog
{
    private @Nullable CheckBoxField deleteCommentsCheckbox;
    /**
     * Captured checkbox state; it stays false until hasChildShells runs.
     */
    private boolean deleteComments;

    public DeletePullRequestDialog(@NotNull ShellScope shellScope) {
        super(268437616,
                "sgReviewPullRequestDelete",
                "Delete Pull Request",
                "Select whether to delete attached comments.",
                Icons.getWarning(), shellScope);
        this.setTitle(PullRequestActionNames.deletePullRequestLabel());
        this.getLogger().setText("Delete");
    }

    @Override
    protected void populate(@NotNull ButtonPanel panel) {
        // Adds only two buttons. The getLogger control, whose text the constructor set to
        // "Delete", is the affirmation button. The cancel button is also handed to
        // setPositionControl.
        panel.addControlOfKind(this.getLogger(), ButtonKind.AFFIRMATION);
        this.setPositionControl(panel.addControlOfKind(this.getCancelButton(), ButtonKind.CANCEL));
    }

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent) {
        Composite root = WidgetFactory.createPanel(parent);
        this.deleteCommentsCheckbox = new CheckBoxField("Delete Pull Request Comments", root);
        // Ticked by default, so comments are removed unless the user unticks it.
        this.deleteCommentsCheckbox.setChecked(true);
        LayoutBuilder.create(root).add(this.deleteCommentsCheckbox);
        return root;
    }

    @Override
    protected void hasChildShells() {
        // The state is read before the base class handling runs.
        this.deleteComments = this.deleteCommentsCheckbox.isChecked();
        super.hasChildShells();
    }

    public boolean isDeleteComments() {
        return this.deleteComments;
    }
}
