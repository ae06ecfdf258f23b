/*
 * Menu action that opens a file on Linux by running an opener command on the provider's executor,
 * and shows an error dialog if the launch fails.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

class LinuxOpenAction
  extends Action {
  final Path path;
  final OpenActionProvider owner;

  LinuxOpenAction(OpenActionProvider actionProvider, String label, Path targetPath) {
    super(label);
    this.owner = actionProvider;
    this.path = targetPath;
  }

  @Override
  protected void execute() {
    owner.executor.execute(()-> {
      List command;
      String gio = "/usr/bin/gio";
      // Uses gio open when /usr/bin/gio exists as a regular file, and otherwise falls back to
      // xdg-open with the same path.
      if (Files.isRegularFile(Paths.get(gio))) {
        command = List.of(gio, "open", path.toString());
      } else {
        command = List.of("/usr/bin/xdg-open", path.toString());
      }

      // Only launch failures are reported, and the exit code is not checked.
      try {
        new CommandRunner(command, owner.executor).runAndGetExitCode();
      } catch (AppException ex) {
        MessageDialogs.showError(
            "stdOpenFailedLinux",
            "Open",
            "Failed to launch command '" + this.getText() + "'.",
            "Launching the command\n\n" + FileUtils2.joinCommand(command) + "\n\nfailed. Details: " + ex.getMessage(),
            false,
            owner.errorHandler
        );
      }
    });
  }
}
