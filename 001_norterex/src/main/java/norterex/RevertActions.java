/*
 * Turns a selection of history items into revert requests. Subclasses map each item to a commit,
 * and the collected commits go to a confirmation dialog and its handler. When GitFlowConfig
 * reports a direct-master warning, the dialog offers a single Revert button; otherwise it offers
 * Revert & Commit and Revert. startRevert registers the RevertOperation with the chosen commit
 * flag. revertFiles separately asks before reverting only chosen files of one commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RevertActions {
    final ActionContext3 context;
    final ActionOptions options;

    @Nullable
    protected abstract Sha1Digest toCommit(Object item);

    protected RevertActions(@NotNull final ActionContext3 context, @NotNull final ActionOptions options) {
        this.context = context;
        this.options = options;
    }

    public void revertCommits(final RepositoryInfo repository, final List nodes) {
        final List<Sha1Digest> commits = new ArrayList<>(nodes.size());
        for (final Object node : nodes) {
            final Sha1Digest commit = toCommit(node);
            if (commit == null) {
                continue;
            }
            commits.add(commit);
        }
        // An empty result returns without any dialog; this covers an empty selection and one where
        // every item maps to null.
        if (commits.isEmpty()) {
            return;
        }

        final ShellScope scope = context.getShellScope();
        final String unusedTitle = "Revert";

        final String commitWord = commits.size() == 1 ? "commit" : "commits";
        // One commit gives "commit" and the id suffix "Single"; two or more give "commits" and
        // "Multiple", so the dialog id differs by count.
        final String modePrefix = commits.size() == 1 ? "Single" : "Multiple";
        final String question = "Do you want to revert the selected " + commitWord + "?";
        final String description = "This will undo the changes introduced with the selected " + commitWord + ".";
        final String unusedButton = "Revert";

        String warning = GitFlowConfig.getDirectMasterWarning(repository, "reverting");
        // With a warning, the dialog id starts with "sgRevertNoCommitConfirm" and the warning is
        // appended to the description.
        if (warning != null) {
            final OptionDialog dialog = new OptionDialog(
                    "sgRevertNoCommitConfirm" + modePrefix,
                    "Revert",
                    question,
                    MergeActions.appendDetail(description, warning),
                    "Revert",
                    false,
                    scope
            );
            dialog.show(new RevertNoCommitConfirm(this, repository, commits));
        } else {
            // Offers two labelled buttons, "Revert & Commit" and "Revert"; RevertAndCommitConfirm
            // receives the same commit list.
            final AffirmationDialog dialog = new AffirmationDialog(
                    "sgRevertAndCommitConfirm" + modePrefix,
                    "Revert",
                    question,
                    description,
                    "Revert & Commit",
                    "Revert",
                    true,
                    false,
                    scope
            );
            dialog.show(new RevertAndCommitConfirm(this, repository, commits));
        }
    }

    public void revertFiles(final RepositoryInfo repository, final Sha1Digest commit, final List paths) {
        final String message;
        // A single path is named, after a cast to FsPath; any other count, zero included, shows
        // the number instead, for example "3 files".
        if (paths.size() == 1) {
            final FsPath path = (FsPath) CollectionUtils.getOnlyElement(paths);
            message = "Do you want to revert changes of '" + path.getName() + "'?";
        } else {
            message = "Do you want to revert changes of " + paths.size() + " files?";
        }

        new OptionDialog(
                "sgRevertConfigurationFile",
                RevertTexts.getRevertId(),
                message,
                "Only changes of these files will be reverted (without committing).",
                RevertTexts.getRevertButton(),
                false,
                context.getShellScope()
        ).show(new RevertFilesConfirm(this, repository, commit, paths));
    }

    /**
     * The commit flag goes straight to RevertOperation, together with the options' change callback
     * and action type.
     */
    void startRevert(final RepositoryInfo repository, final List<Sha1Digest> commits, final boolean commit) {
        context.getCommandContext().registerCommand(
                new RevertOperation(repository, commits, commit, context.getOperationHost(), options, options.getChangeCallback(), options.getActionType()),
                new OperationName("Revert")
        );
    }
}
