/*
 * Delete action for repository entries. It prefers the entry collection and falls back to a single
 * selected entry with a target when that collection is empty. isEnabledFor and runFor make the
 * same choice. runFor passes either the matching entries or null, plus the single entry, to
 * DeleteOperation.deleteAll with the executor, command context and shell scope.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DeleteFilesCommand extends RepositoryActionBase {

  /**
   * Union of every status except inaccessible with MISSING, so missing files still count as
   * deletable.
   */
  public static final Set REVIEW_TYPES = 
      WorkTreeFileStatus.union(WorkTreeFileStatus.ALL_EXCEPT_INACCESSIBLE, WorkTreeFileStatus.setOf(WorkTreeFileStatus.MISSING));

  public DeleteFilesCommand(final ActionContext2 environment, final ActionOptions options) {
    super(environment, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext provider) {
    final EntryCollection filesInfo = provider.getEntries();
    if (filesInfo.isNotEmpty()) {
      return filesInfo.workTreeStatusesWithin(REVIEW_TYPES);
    }
    final ObjectSelection objectSelection = provider.getSelection();
    final NamedEntry entry = objectSelection.single();
    // With no entries, enabling needs exactly one selected entry, no MISSING status in the
    // selection, and a target on that entry.
    return entry != null 
        && objectSelection.containsNoKeys(FileStatus.of(FileStatus.MISSING)) 
        && entry.getTarget() != null;
  }

  @Override
  public boolean isAvailableFor(@NotNull final RepositoryActionContext objects) {
    final NamedEntry file = objects.getSelection().single();
    // Shown when nothing single is selected, or the single entry is not the root directory.
    return file == null || !file.getPath().isRoot();
  }

  @Override
  public void runFor(@NotNull final RepositoryActionContext provider) {
    final EntryCollection filesInfo = provider.getEntries();
    final NamedEntry entry = provider.getSelection().single();
    
    Assertions.assertTrue(entry == null || entry.getTarget() != null);
 
    DeleteOperation.deleteAll(
        filesInfo.isNotEmpty() ? filesInfo.getMatchingEntries() : null,
        entry, repositorySettings.getExecutor(), repositoryModel.getCommandContext(), repositoryModel.getShellScope());
  }

}
