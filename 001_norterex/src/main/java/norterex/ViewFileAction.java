/*
 * Opens an edit command for an ignored file. The file comes from the single revision entry or from
 * the selected status entry. isEnabledFor needs one of them marked IGNORED. execute prefers the
 * revision entry's path, submits an IgnoreEditCommand, and its callback checks the SWT thread and
 * then refreshes refs for the default submodule.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewFileAction extends AbstractCommitAction {
  private final EditorContext config;

  public ViewFileAction(EditorContext config, RevisionViewModel viewModel) {
    super(viewModel);
    this.config = config;
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(0);
    }
    if (context == null) {
      argumentNotNull(1);
    }
    // Enabling is decided in isEnabledFor, so this check passes for any non-null arguments.
    return true;
  }

  @Override
  protected boolean isEnabledFor(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(2);
    }
    FileSet fileSet = repoContext.getCommitOptions();
    // The cast fails if the entry is not a RevisionFileEntry.
    RevisionFileEntry commitEntry = (RevisionFileEntry) fileSet.single();
    StatusEntry statusEntry = fileSet.getSelectedItem();

    // Either source suffices. For example, no single revision entry but a selected status entry
    // whose status is IGNORED still enables the action.
    return (commitEntry != null && commitEntry.getNameRef() == WorkTreeFileStatus.IGNORED) || (statusEntry != null && statusEntry.getKey2() == FileStatus.IGNORED);
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(3);
    }
    if (context == null) {
      argumentNotNull(4);
    }
    RepositoryInfo repository = repoContext.getRepository();
    FileSet fileSet = repoContext.getCommitOptions();
    RevisionFileEntry commitEntry = (RevisionFileEntry) fileSet.single();
    StatusEntry statusEntry = fileSet.getSelectedItem();
    // When both entries are null, the command receives a null path and a false flag.
    FsPath filePath = null;
    // Set to true only when the path comes from the status entry rather than the revision entry.
    boolean flag = false;
    if (commitEntry != null) {
      filePath = commitEntry.getPath();
    } else if (statusEntry != null) {
      filePath = statusEntry.getPath();
      flag = true;
    }

    RepositoryRefresher refresher = context.getWorkspace();
    refresher.submit(new IgnoreEditCommand(repository, filePath, flag, config, (path) -> {
      DisplayManager.checkSwtThread();
      // Refreshes only the default submodule's refs, passing false for both boolean options.
      context.getRepository().refreshRefs(false, Collections.singleton(SubmoduleRef.DEFAULT), false);
    }, refresher));
  }

  private static void argumentNotNull(int i) {
    // Indices 1 and 4 report "1". Indices 0, 2 and 3 report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 && i != 4 ? "0" : "1"});
    throw new IllegalArgumentException(message);
  }
}
