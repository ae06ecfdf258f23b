/*
 * Dialog callback built by ReviewConfigurator.initializeNewDatabase. Its resetCache hook registers
 * a ConfigureUsersParent command for the window, state and action context, under the
 * initialize-task name.
 */
package norterex;

class InitializeNewReviewCallback extends OptionHandler2 {

  final RepositoryInfo window;

  final ReviewNotesService state;

  final ReviewConfigurator configurator;

  InitializeNewReviewCallback(ReviewConfigurator configurator, RepositoryInfo window, ReviewNotesService state) {
    super();
    this.configurator = configurator;
    this.window = window;
    this.state = state;
  }

  @Override
  protected void resetCache() {
    this.configurator.context.getCommandContext().registerCommand(new ConfigureUsersParent(this.window, this.state, this.configurator.context), this.configurator.initializeTaskName());
  }
}
