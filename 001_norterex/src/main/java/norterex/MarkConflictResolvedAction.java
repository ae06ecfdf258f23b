/*
 * Repository action that marks one conflicted entry as resolved by submitting a StageFile task for
 * it; it is enabled only for a single selected entry whose index status is CONFLICTED.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Activity to mark a conflict as resolved. This is currently implemented by
 * staging the file.
 *
 * @see StageFile
 */
public final class MarkConflictResolvedAction extends RepositoryActionBase {
  public MarkConflictResolvedAction(final ActionContext2 operations, final ActionOptions options) {
    super(operations, options);
  }


  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext repositorySettings) {
    final DetailedEntry entry = repositorySettings.getSelectedEntries().single();

    return (entry != null) && (entry.getKeyRef() == IndexStatus.CONFLICTED);
  }


  @Override
  public void runFor(@NotNull final RepositoryActionContext c) {
    final DetailedEntry entry = c.getSelectedEntries().single();
    if (entry == null) {
      return;
    }

    // runFor does its own null check and returns silently when zero or several entries are
    // selected. The success message is nulled, and output uses the markResolved pattern from the
    // option store.
    repositoryModel.getCommandContext().submit(new StageFile(entry.getTarget(), repositoryModel.getShellScope()), new OperationName(ConflictTexts.markResolvedText()).setSuccessMessage(null)
        .setContext(OutputPatterns.forRefs("markResolved", repositorySettings.getOptionStore())));
  }
}
