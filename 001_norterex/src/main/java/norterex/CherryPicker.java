/*
 * Drives a cherry-pick from a selection of commits. cherryPick validates the selection, then
 * cherryPickSelected maps each item to a commit digest and a subtree through the abstract
 * toChangeSet and toRevision. A CherryPickConfirmDialog asks the user, and its callback runs a
 * CherryPickOperation via the command context. Several commits must all come from one subtree,
 * which singleRevision checks. confirmCherryPick is a separate path that shows a file-limited
 * configuration dialog and hands the work to CherryPickConfigAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CherryPicker {
    @Nullable
    private final String branch;
    
    final ActionContext3 context;
    final ActionOptions repository;
    
    /**
     * Returns the one subtree shared by the picked commits. An empty set gives ROOT, and one
     * non-null path gives that path. Anything else, two or more paths or a lone null, shows a
     * deferred warning and returns null so the caller stops. Example: {a} gives (a, null); {a, b}
     * warns and gives null.
     */
    @Nullable
    public static NullablePair singleRevision(
        @NotNull Set files, @NotNull ShellScope scope) {
        if (files.isEmpty()) {
          return new NullablePair(FsPath.ROOT, null);
        } else if (files.size() == 1) {
            FsPath path = (FsPath)files.iterator().next();
            if (path != null) {
              return new NullablePair(path, null);
            }
        }

        MessageDialogs.showWarningLater(
            "sgCherryPickMultipleSubtreesNotPossible",
            CherryPickStrings.getLabel(),
            "Cherry-pick is not possible.",
            "You can't cherry-pick from multiple subtrees at the same time.",
            false,
            scope);
        return null;
    }
  
    protected CherryPicker(
        @Nullable String branch, ActionContext3 context, ActionOptions repository) {
        this.branch = branch;
        this.context = context;
        this.repository = repository;
    }
    
    /**
     * A validation failure is shown as a deferred warning carrying the exception message, and
     * nothing is picked.
     */
    public void cherryPick(RepositoryInfo repository, List commits) {
        try {
            CommitSelectionChecks.checkCherryPickSelection(commits);
        } catch (ValidationException e) {
            MessageDialogs.showWarningLater(
                "sgCherryPickNotPossible",
                CherryPickStrings.getLabel(),
                "Cherry-pick is not possible.",
                e.getMessage(), false, this.context.getShellScope());
            return;
        }

        this.cherryPickSelected(commits, repository);
    }
    
    public void confirmCherryPick(RepositoryInfo repository, Sha1Digest commit, List files) {
        // Names the file when exactly one is given, otherwise gives the count, e.g. "changes of 3
        // files".
        String question = files.size() == 1 
            ? "Do you want to cherry-pick changes of '" + ((FsPath)CollectionUtils.getOnlyElement(files)).getName() + "'?"
            : "Do you want to cherry-pick changes of " + files.size() + " files?";
        new CherryPickConfigDialog(this, "sgCherryPickConfigurationFile", CherryPickStrings.getLabel(), question, 
                "Only changes of these files will be cherry-picked (without committing).",
                CherryPickStrings.getDialogTitle(), false, this.context.getShellScope()).show(new CherryPickConfigAction(this, repository, commit, files));
    }
    
    @Nullable
    protected abstract Sha1Digest toChangeSet(@NotNull Object item);
    
    @Nullable
    protected abstract FsPath toRevision(@NotNull Object item);
    
    private void cherryPickSelected(List commits, RepositoryInfo repository) {
        if (commits.isEmpty()) {
            return;
        }

        // Several commits: all digests and subtrees are collected first, then one confirmation
        // covers them all.
        if (commits.size() > 1) {
            Set set = new HashSet();
            List list = new ArrayList();
            Iterator iterator = commits.iterator();

            // Inserting at index 0 reverses the selection order, so items [A, B, C] are picked as
            // [C, B, A]; subtrees go into a set so repeats collapse to one.
            while(iterator.hasNext()) {
                Object item = iterator.next();
                // newest selection first
                list.add(0, this.toChangeSet(item));
                set.add(this.toRevision(item));
            }

            // A null result means singleRevision has already shown its warning.
            NullablePair p = singleRevision(set, this.context.getShellScope());
            if (p == null) {
                return;
            }

            this.showConfirmation("This will cherry-pick the selected commits into the Working Tree.", repository, (commitAfter, appendSha) -> {
                this.runCherryPick(repository, list, commitAfter, appendSha, (FsPath)p.first);
            });
        } else {
            // Single commit: a null digest, or a null subtree from requireSubtree, stops the pick
            // before any dialog.
            final Sha1Digest commit = this.toChangeSet(commits.getFirst());
            if (commit == null) {
                return;
            }

            final FsPath subtree = MergeActions.requireSubtree(
                this.toRevision(commits.getFirst()),
                CherryPickStrings.getLabel(),
                CherryPickStrings.getLabel(),
                this.context.getShellScope());
            if (subtree == null) {
                return;
            }

            this.showConfirmation("This will cherry-pick the selected commit into the Working Tree.", repository, (commitAfter, appendSha) -> {
                this.runCherryPick(repository, Collections.singletonList(commit), commitAfter, appendSha, subtree);
            });
        }

    }
    
    /**
     * The git-flow direct-master warning is passed as the dialog's commitCaption. When it is
     * non-null, the commit-after button is hidden and the warning is appended to the details. The
     * dialog gets a no-op handler, so the pick happens only through the callback.
     */
    private void showConfirmation(String message, RepositoryInfo repository, CherryPickCallback callback) {
        String question = "Do you want to cherry-pick?";
        ShellScope scope = this.context.getShellScope();
        String warning = GitFlowConfig.getDirectMasterWarning(repository, "cherry-picking");
        MessageDialog dialog = new CherryPickConfirmDialog(
            this,
            MessageDialog.questionType,
            MergeActions.noCommitName("sgCherryPickConfirmation", warning),
            CherryPickStrings.getLabel(),
            question,
            MergeActions.appendDetail(message, warning),
            scope,
            warning,
            callback);
        
        dialog.show(OptionHandler.NO_OP);
    }
    
    /**
     * Wraps the commits in a CherryPickOperation with the chosen flags and subtree and submits it
     * through the command context. When a branch is set, the operation name also carries conflict
     * output patterns for that branch.
     */
    private void runCherryPick(RepositoryInfo repository, List commits, boolean commitAfter, boolean appendSha, @NotNull FsPath subtree) {
        OperationName os = new OperationName(CherryPickStrings.getWindowTitle());
        if (this.branch != null) {
            os.setContext(OutputPatterns.forConflicts(this.branch, this.repository.getPatternSource()));
        }

        this.context.getCommandContext().run(
            new CherryPickOperation(
                repository,
                commits,
                commitAfter,
                appendSha,
                subtree,
                null,
                this.repository.getGitSettings(),
                null,
                this.context.getOperationHost(),
                this.repository,
                this.repository.getChangeCallback(),
                this.repository.getPatternSource(),
                this.context.getShellScope()),
            os);
    }
}
