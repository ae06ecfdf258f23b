/*
 * Menu action that runs a prepared command line, such as open or open -t, on the provider's
 * executor to open a file on macOS. If the launch fails, it shows an error dialog named after the
 * file.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

final class MacOpenAction extends Action {
  private final List arguments;
  final Path path;
  final OpenActionProvider owner;

  MacOpenAction(
      OpenActionProvider openActionProvider,
      String title,
      List args,
      Path targetPath
  ) {
    super(title);
    this.owner = openActionProvider;
    this.path=  targetPath;
    this.arguments = args;
  }

  @Override
  protected void execute() {
    owner.executor.execute(()->{
      try {
        // The exit code is not checked, so only exceptions reach the dialog.
        new CommandRunner(arguments, owner.executor).runAndGetExitCode();
      } catch (AppException ex) {
        MessageDialogs.showError(
            "stdOpenFailedMacOs",
            "Open",
            "Failed to open '" + PathUtils.getName(path) + "'.",
            "Details: " + ex.getMessage(),
            false,
            owner.errorHandler
        );
      }
    });
  }
}
