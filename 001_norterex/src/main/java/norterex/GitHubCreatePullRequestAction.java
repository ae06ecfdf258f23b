/*
 * GitHub variant of the pull-request dialog that adds a Draft checkbox. layoutExtras builds and
 * places the checkbox, and applyChanges copies its state into draft. CreatePullRequestCallback
 * reads the flag through isDraft, so draft stays false until applyChanges runs.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubCreatePullRequestAction extends AbstractPullRequestDialog {

    private CheckBoxField draftCheckbox;
    private boolean draft;

    public GitHubCreatePullRequestAction(
            @NotNull Set targets,
            @NotNull CommitRef3 localRef,
            @Nullable CommitRef3 remoteRef,
            @NotNull GitHubRepository repository,
            @Nullable String prefix,
            @NotNull UiState config,
            @NotNull ShellScope parentBean)
    {
        // The per-repository key uses the lowercased owner plus the display name, so differences
        // in owner case map to the same key.
        super(
                "sgGitHubPullRequestCreate",
                "Create a Pull Request",
                "Send pull request to another repository or branch.",
                targets,
                localRef,
                remoteRef,
                repository,
                prefix,
                config,
                "github." + repository.getOwnerLower() + "." + repository.getDisplayName(),
                PullRequestLabels.GITHUB_LABELS,
                "gitHub.createPullRequest",
                parentBean
        );

    }
    @Override
    protected void layoutExtras(Composite shell, GridBuilder g, MnemonicAssigner assigner, CheckerRegistry checkerRegistry) {
        this.draftCheckbox = new CheckBoxField("Draft (don't notify code owners yet)", shell);
        // Attaching to the mnemonic assigner lets the checkbox label take part in keyboard
        // mnemonics with the other dialog controls.
        this.draftCheckbox.attachTo(assigner);

        g.newRow();
        g.add(this.draftCheckbox, g.currentColumn(), 0, 1, 3);
    }

    @Override
    protected void applyChanges() {
        // Captured at apply time; later clicks do not change what isDraft returns.
        this.draft = this.draftCheckbox.isChecked();
    }

    public boolean isDraft() {
        return this.draft;
    }
}
