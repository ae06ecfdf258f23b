/*
 * Dialog with a single multi-line comment field. The field is registered with the dialog's UI
 * tracker and laid out under its label. When hasChildShells runs, the text is copied into a field,
 * so getComment returns the entered text afterwards and null before.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class PullRequestCommentDialog extends StandardDialog {

    private MultiLineTextField commentField;
    private String comment;

    public PullRequestCommentDialog(@NotNull String tagId, String referenceType, String referenceName, String logLabel, String refName, @NotNull WindowPlacementProvider placer, String tag, @NotNull ShellScope context) {
        // The dialog title comes from referenceType and the logger text from refName;
        // referenceName and logLabel are only passed to the superclass.
        super(268437616, tagId, referenceName, logLabel, context);

        this.setTitle(referenceType);
        this.getLogger().setText(refName);
        this.setPlacer(tag, 400, placer);
    }

    @NotNull
    @Override
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.commentField = new MultiLineTextField("Comment", true, 150, 40, panel);
        this.commentField.attachTo(this.uiTracker);
        LayoutBuilder builder = LayoutBuilder.of(panel);
        // The field's label, then its text taking the rest of the row; the layout places every
        // child before it packs.
        builder.add(this.commentField.getHeaderControl(), Alignment.BEGIN);
        builder.addTrailing(this.commentField.getTextControl());
        builder.pack();
        return panel;
    }

    @Override
    protected void hasChildShells() {
        // The text must be read before the superclass call, while the field's controls still
        // exist.
        this.comment = this.commentField.getText();
        super.hasChildShells();
    }

    public String getComment() {
        return this.comment;
    }
}
