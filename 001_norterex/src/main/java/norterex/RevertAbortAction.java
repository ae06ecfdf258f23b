package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handler paired with the revert abort confirmation; it runs one client command.
 */
class RevertAbortAction extends AbstractSyncAction {
  RevertAbortAction(RepoPaths repoPaths, String title, OperationHost host, ExecutorProvider provider, ChangeCallback callback) {
    super(repoPaths, title, host, provider, callback);
  }

  @Override
  protected void execute(@NotNull RepositoryClient client, @NotNull CommandOutputSink commandOutput, @NotNull ProgressSink progress) throws GitException {
    if (client == null)
      nullArgument(0);
    if (commandOutput == null)
      nullArgument(1);
    if (progress == null)
      nullArgument(2);
    // Progress for the command is reported through the output's monitor rather than the progress
    // sink.
    client.createRevertCommand().abortRevert(commandOutput.getMonitor());
  }

  private static void nullArgument(int i) {
    Object[] os = new Object[1];
    switch (i) {
      default:
        os[0] = "0";
        break;
      case 1:
        os[0] = "1";
        break;
      case 2:
        os[0] = "2";
        break;
    }
    String s = String.format("Argument %s for @NotNull parameter must not be null", os);
    throw new IllegalArgumentException(s);
  }
}
