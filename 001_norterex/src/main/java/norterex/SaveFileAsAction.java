/*
 * Log action that saves one side of a selected file change to a local file. openSaveFileAs works
 * out which sides exist and an initial target path, then opens SaveFileAsDialog with
 * SaveFileAsRunner as its handler. The instance methods only forward the selected change and the
 * log's repository to it.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class SaveFileAsAction
        extends RefActionBase {

    public static void openSaveFileAs(@NotNull ChangeStatusInfo selectedChange_, @NotNull RepositoryInfo targetRepo, TaskSubmitter actionQueue_, RepositoryClientFactory fileStore_, WindowPlacementProvider placer_, ShellScope monitor_) {
        final FileChangeKind changeKind = selectedChange_.getChangeKind();
        // The before side exists unless the change is ADDED; the after side exists unless it is
        // DELETED or UNCHANGED. ADDED gives only After, DELETED only Before, and MODIFIED both.
        final boolean leftRevisionExists = changeKind != FileChangeKind.ADDED;
        final boolean rightRevisionExists = changeKind != FileChangeKind.DELETED && changeKind != FileChangeKind.UNCHANGED;
        Assertions.check(leftRevisionExists || rightRevisionExists);

        final Path initialSelection;
        try {
            // A bare repository has no working tree, so the proposal is the file name in the
            // user's home directory; otherwise it is the file's path inside the working tree. An
            // invalid path shows an error and no dialog opens.
            if (targetRepo.getValidity() == ValidityStatus.BARE) {
                initialSelection = Path.of(SystemProperties.userHome).resolve(selectedChange_.getRef().getName());
            } else {
                initialSelection = targetRepo.toPath(selectedChange_.getRef());
            }
        } catch (InvalidFsPathException e) {
            CommandErrors.showErrorLater(e, false, monitor_);
            return;
        }

        final CommitHolder beforeRevision = (CommitHolder) selectedChange_.getKind();
        final Pair change = ChangeStatusInfo.pairOf(selectedChange_);
        // afterRevision stays null whenever the change has a source, and also when pairOf yields
        // nothing.
        final CommitHolder afterRevision = selectedChange_.getSource() != null ? null : (change != null ? (CommitHolder) change.second : null);

        final SaveFileAsDialog dialog = new SaveFileAsDialog(leftRevisionExists, rightRevisionExists, beforeRevision, afterRevision, initialSelection, placer_, monitor_);
        dialog.show(new SaveFileAsRunner(dialog, actionQueue_, selectedChange_, targetRepo, fileStore_));
    }

    private final @NotNull TaskSubmitter actionQueue;
    private final @NotNull ShellScope monitor;
    private final @NotNull RepositoryClientFactory fileStore;
    private final @NotNull WindowPlacementProvider placer;

    public SaveFileAsAction(LogWindowSelection source_, TaskSubmitter actionQueue_, RepositoryClientFactory fileStore_, WindowPlacementProvider placer_, ShellScope monitor_) {
        super(source_);

        this.actionQueue = actionQueue_;
        this.fileStore = fileStore_;
        this.placer = placer_;
        this.monitor = monitor_;

        initialize();
    }

    protected boolean hasTargetRevision(@NotNull LogWindowSelection source_) {
        return this.findRef(source_) != null;
    }

    @Override
    protected void performOn(@NotNull ChangeStatusInfo selectedChange_, LogWindowSelection source_) {
        openSaveFileAs(selectedChange_, source_.getRepository(false), this.actionQueue, this.fileStore, this.placer, this.monitor);
    }

    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent context) {
        return hasTargetRevision((LogWindowSelection) context);
    }
}
