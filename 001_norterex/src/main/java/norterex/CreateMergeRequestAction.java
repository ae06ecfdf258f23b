/*
 * Dialog for creating a GitLab merge request that adds an optional assignee text field to the
 * shared pull-request dialog. layoutExtras builds the field, applyChanges copies its text into
 * assignee, and getAssignee returns that copy, so the value stays null until applyChanges has run.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateMergeRequestAction
        extends AbstractPullRequestDialog
{

    private TextField assigneeField;
    private @Nullable
    String assignee;

    public CreateMergeRequestAction(
            @NotNull Set targets,
            @NotNull CommitRef3 localRef,
            @Nullable CommitRef3 remoteRef,
            @NotNull GitLabProjectId repository,
            @Nullable String prefix,
            @NotNull UiState config,
            @NotNull ShellScope parentBean)
    {
        // The per-project key is built from the project namespace and display name, so different
        // GitLab projects get distinct keys.
        super(
                "sgGitLabMergeRequestCreate",
                "Create a Merge Request",
                "Send merge request to another repository or branch.",
                targets,
                localRef,
                remoteRef,
                repository,
                prefix,
                config,
                "gitlab." + repository.getNamespace() + "." + repository.getDisplayName(),
                GitLabTerms.GITLAB,
                "gitLab.createMergeRequest",
                parentBean
        );

    }
    @Override
    protected void layoutExtras(Composite shell, GridBuilder g, MnemonicAssigner assigner, CheckerRegistry checkerRegistry) {
        this.assigneeField = new TextField("Assignee (optional)", false, shell);

        g.newRow();
        g.addControl(this.assigneeField, g.currentColumn(), 0);
    }

    @Override
    protected void applyChanges() {
        // The text is captured once, at apply time; later edits to the field do not reach
        // getAssignee.
        this.assignee = this.assigneeField.getText();
    }

    @Nullable
    public String getAssignee() {
        return this.assignee;
    }
}
