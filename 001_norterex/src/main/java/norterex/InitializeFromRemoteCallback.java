/*
 * Dialog callback built by ReviewConfigurator.initializeFromRemote. Its resetCache hook registers
 * an InitializeFromRemoteOperation for the window on the command context, under the shared
 * initialize-task name.
 */
package norterex;

class InitializeFromRemoteCallback extends OptionHandler2 {

  final RepositoryInfo window;

  final ReviewNotesService state;

  final RefName remote;

  final ReviewConfigurator configurator;

  InitializeFromRemoteCallback(ReviewConfigurator configurator, RepositoryInfo window, ReviewNotesService state, RefName remote) {
    super();
    this.configurator = configurator;
    this.window = window;
    this.state = state;
    this.remote = remote;
  }

  @Override
  protected void resetCache() {
    this.configurator.context.getCommandContext().registerCommand(new InitializeFromRemoteOperation(this, this.window), this.configurator.initializeTaskName());
  }
}
