/*
 * Dialog offering only in-progress transitions. It shows the read-only issue summary, and
 * JiraTransitionDialog adds one button per transition plus Keep As-Is and Cancel.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class StartProgressDialog extends JiraTransitionDialog {

    StartProgressDialog(final @NotNull String key, final @NotNull String summary, final @NotNull List currentVersions, final @NotNull List transitions, final @NotNull ShellScope shellScope) {
        // Passes null available versions because no version choice is offered here; unlike the two
        // resolve dialogs, it sets no placer.
        super("scJiraStartProgressIssue", "Start progress for issue " + key, "Do you want to set this issue in-progress?", summary, null, currentVersions, transitions, shellScope);
        this.setTitle("Start Progress in JIRA");
    }

    @Override
    protected @NotNull Control createMainControl(final @NotNull Composite composite) {

        Composite panel = WidgetFactory.createPanel(composite);

        ReadOnlyTextField summaryField = ReadOnlyTextField.createReadOnly("Summary", this.summary, panel);
        summaryField.textWidget().setSelection(0);

        LayoutBuilder that = LayoutBuilder.create(panel);
        LayoutBuilder2 rowBuilder = LayoutBuilder2.centeredRow(panel).addFilled(summaryField);
        that.apply(rowBuilder);

        return panel;
    }

}
