/*
 * Provides a repository action that gathers the untracked working-tree entries and opens the LFS
 * track dialog for them, paired with a job that runs the tracking. The action is available when
 * the repository is non-null and isShallow() returns true. It is enabled only if, in addition,
 * there is at least one untracked entry and hasBranch holds. openTrackDialog is public and static
 * and takes the repository, files and context directly.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class LfsTrackMenuAction extends RepositoryActionBase {

  public static void openTrackDialog(@NotNull RepositoryInfo repo, @NotNull Collection files, @NotNull ActionContext3 context) {
    // Callers must pass at least one file; runFor returns early on an empty selection before
    // reaching here.
    Assertions.assertTrue(files.size() > 0);

    boolean ignoreCase;

    // pattern matching follows the repository's core.ignorecase setting
    try {
      Config config = Assertions.requireNotNull(repo.getCredentials());
      // A missing key yields false, which means case-sensitive matching.
      ignoreCase = config.getBoolean("core", "ignorecase", false);
    } catch (GitConfigException e) {
      // A config that cannot be read also falls back to case-sensitive matching.
      ignoreCase = false;
    }

    LfsTrackDialog dlg = new LfsTrackDialog(files, ignoreCase, context.getShellScope());
    // The job keeps the dialog so it can read the confirmed pattern when it runs.
    dlg.show(new LfsTrackJob(dlg, context, repo));
  }

  public LfsTrackMenuAction(ActionContext2 ctx, ActionOptions options) {
    super(ctx, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext ctx) {
    RepositoryInfo repo = ctx.getRepository();
    return ((repo != null) && repo.isShallow() && (selectedFiles(ctx).size() > 0)
        && hasBranch(repo));
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext ctx) {
    RepositoryInfo repo = ctx.getRepository();
    return ((repo != null) && repo.isShallow());
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext ctx) {
    RepositoryInfo repo = ctx.getRepository();
    if (repo == null)
      return;

    Collection files = selectedFiles(ctx);
    if (files.isEmpty())
      return;

    openTrackDialog(repo, files, this.repositoryModel);
  }

  @NotNull
  private Collection selectedFiles(@NotNull RepositoryActionContext ctx) {
    // Keeps only entries whose work-tree status is UNTRACKED.
    return ctx.getEntries().filter((r, s, f) -> (s == WorkTreeFileStatus.UNTRACKED),
        PairMatcher.ANY);
  }
}
