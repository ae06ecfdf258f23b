package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Fetches the history of a shallow repository's remote again with the number of commits the user
 * enters, which deepens or shortens the shallow history.
 */
public final class SetDepthHandler extends RepositoryActionBase {

  public SetDepthHandler(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
    super(context, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    final RepositoryInfo repository = context.getRepository();
    // a repository whose folder is gone (a removed worktree) has no admin directory
    final Path gitDir = repository != null ? GitRepository.findAdminDir(repository.getRootPath(), repository.getConfig().getDir()) : null;
    return gitDir != null && !ShallowCommits.load(gitDir).getShallowIds().isEmpty() && context.getBranchNode().firstCommit() != null;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    final RemoteRefs remote = context.getBranchNode().firstCommitOr(context.getNodeSelection().getSingleSelected());
    if (remote == null) {
      context.showMessage("Select the remote to fetch from.");
      return;
    }

    final RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
    final int[] depth = new int[1];
    final OptionDialog dialog = new OptionDialog("sgRemoteSetDepth", RemoteTexts.setDepthLabel(), "How many commits of history should be fetched?",
        "The history of '" + remote.getRemote().getRemoteName() + "' is fetched again up to this depth.", "Fetch", false, repositoryModel.getShellScope()) {
      private RangedIntegerField depthField;

      @Override
      protected Control createInfoArea(final Composite panel, final int flags, final MnemonicAssigner mnemonics) {
        final Composite contentPanel = WidgetFactory.createPanel(panel);
        final Control information = super.createInfoArea(contentPanel, flags, mnemonics);
        depthField = new RangedIntegerField("Depth", contentPanel, 1, Integer.MAX_VALUE);
        depthField.getField().setValue("1");

        final GridBuilder gridBuilder = GridBuilder.create(contentPanel);
        gridBuilder.addDefaultColumnFixed();
        gridBuilder.addDefaultColumnResizable();
        gridBuilder.addControl(information, gridBuilder.addDefaultRow(), 0, 1, 2);
        gridBuilder.addMinHeightRow();
        gridBuilder.addControl(depthField.getField(), gridBuilder.addDefaultRow(), 0);
        return contentPanel;
      }

      @Override
      protected void disposeShell(final int verdict) {
        // Read before the field is disposed; an invalid entry keeps the depth at 0, which fetches
        // nothing.
        try {
          depth[0] = depthField.getValidatedValue();
        } catch (FormValidationException ex) {
          depth[0] = 0;
        }
        super.disposeShell(verdict);
      }
    };
    dialog.show(option -> {
      if (option == 2 && depth[0] > 0) {
        repositoryModel.getCommandContext().registerCommand(new FetchRemoteDepthTask(repository, remote, depth[0]), new OperationName(RemoteTexts.setDepthLabel()));
      }
    });
  }
}
