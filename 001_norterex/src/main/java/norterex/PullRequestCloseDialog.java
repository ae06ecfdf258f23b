/*
 * Dialog with one multi-line comment field, its OK button relabelled "Close". createMainControl
 * lays the field out alone in a panel. hasChildShells copies the field text into a plain String,
 * which getComment returns to the close command handler. Until that copy happens, getComment
 * returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull request close dialog.
 */
final class PullRequestCloseDialog extends StandardDialog {
    private MultiLineTextField commentField;
    private String comment;


    public PullRequestCloseDialog(@NotNull WindowPlacementProvider historyView, @NotNull ShellScope owner) {
        super(268437616, "sgReviewPullRequestClose", "Close Pull Request", "Enter the comment which will be logged when closing the pull request.", owner);
        setTitle(PullRequestActionNames.closePullRequestLabel());
        getOkButton().setText("Close");
        setPlacer("review.pullRequestClose", 400, historyView);
    }


    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);

        // The field is created before the layout builder so its control can be added as the only
        // row.
        commentField = new MultiLineTextField("Comment", true, 150, 40, panel);
        final LayoutBuilder builder = LayoutBuilder.create(panel);
        builder.add(commentField.getControl(), Alignment.BEGIN);
        builder.endRow();

        return panel;
    }


    @Override
    protected void hasChildShells() {
        // The text is captured before the superclass step runs, so getComment does not need the
        // widget afterwards.
        comment = commentField.getText();
        super.hasChildShells();
    }


    @Nullable
    public String getComment() {
        return comment;
    }
}
