/*
 * Resolve dialog for the case where no transition needs a version choice. It passes null available
 * versions and shows only the read-only issue summary above the buttons that
 * JiraTransitionDialog.populate adds.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ResolveSimpleDialog extends JiraTransitionDialog {

    ResolveSimpleDialog(final @NotNull String key, final @NotNull String summary, final @NotNull List currentVersions, final @NotNull List transitions, final @NotNull WindowPlacementProvider placer, final @NotNull ShellScope shellScope) {
        super("scJiraResolveIssue", "Resolve issue " + key, "Do you want to mark the issue as resolved?", summary, null, currentVersions, transitions, shellScope);
        this.setTitle("Resolve JIRA Issue");
        this.setPlacer("jira.resolvenoUnreleased", 400, placer);
    }

    @Override
    protected @NotNull Control createMainControl(final @NotNull Composite container) {
        Composite panel = WidgetFactory.createPanel(container);

        ReadOnlyTextField summaryField = ReadOnlyTextField.createReadOnly("Summary", this.summary, panel);
        // Places the selection at offset 0 of the summary text, as the other two dialogs also do.
        summaryField.textWidget().setSelection(0);

        LayoutBuilder that = LayoutBuilder.create(panel);
        LayoutBuilder2 rowBuilder = LayoutBuilder2.centeredRow(panel).addFilled(summaryField);
        that.apply(rowBuilder);

        return panel;
    }

}
