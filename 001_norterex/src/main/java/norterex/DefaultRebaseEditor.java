package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultRebaseEditor extends RebaseSequenceEditor {

  final RepositoryInfo repoContext;
  private boolean editorDone;
  final CommitEnvironment commitSource;

  final ShellScope settings;

  DefaultRebaseEditor(long id, Path repoPath, ConfigContext repository, CommandOutputSink errorReporter,
                      RepositoryInfo repositoryContext, CommitEnvironment commitEnvironment, ShellScope settings) {
    super(id, repoPath, repository, errorReporter);
    this.repoContext = repositoryContext;
    this.commitSource = commitEnvironment;
    this.settings = settings;
  }

  @Override
  public void execute(@Nullable NamedRef2 base, @Nullable Boolean param,
                      boolean performCheckout, ProgressSink progress, OutputListener handleOutput,
                      RepositoryClient git) throws GitException {
    // Computed before super.execute because the dialog built in planCommands reads editorDone
    // while the rebase runs.
    this.editorDone = RebaseHelper.hasMergeCommits(null, null, base, git, Flag.NONE);
    super.execute(base, param, performCheckout, progress, handleOutput, git);
  }

  @Override
  protected @Nullable List planCommands(@NotNull List commands) {
    RewriteHistoryDialog dialog =
      (RewriteHistoryDialog) BlockingLoader.getResult(
        () -> new RewriteHistoryDialog(this.repoContext, commands, commitSource, editorDone, settings));
    // A null result from the loader yields no plan, and processTodo then marks the rebase as
    // aborted.
    if (dialog == null) {
      return null;
    }

    return dialog.getCommits();
  }
}
