/*
 * Menu action for one verb discovered on Windows. It runs the collected command on the provider's
 * executor and, if the launch fails, shows an error dialog that includes the command text.
 */
package norterex;

import java.util.List;

class WindowsOpenAction extends Action {
  final List arguments;
  final String commandText;
  final OpenEditCollector owner;

  WindowsOpenAction(
      OpenEditCollector openEditCollector,
      String label,
      List args,
      String displayText
  ) {
    super(label);
    this.owner = openEditCollector;
    this.arguments = args;
    this.commandText = displayText;
  }

  @Override
  protected void execute() {
    // The executor and error scope come from the provider, reached through the collector's owner
    // field.
    owner.owner.executor.execute(()->{
      try {
        new CommandRunner(this.arguments, owner.owner.executor).runAndGetExitCode();
      } catch (AppException ex) {
        MessageDialogs.showError(
            "stdOpenFailedWindows",
            "Open",
            "Failed to launch command '" + this.getText() + "'.",
            "Launching the command\n\n" + this.commandText + "\n\nfailed. Details: " + ex.getMessage(),
            false,
            owner.owner.errorHandler
        );
      }
    });
  }
}
