/*
 * Renames a path with git mv, and falls back to a plain file-system move when git fails without a
 * failure message. Equal resolved source and target paths count as a case-only change. A file is
 * then moved with --force, while a directory is moved in two git mv runs through a temporary name
 * in the same parent.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Command for {@code mv} and handmade rename (in case of directories).
 */
public final class MoveCommand extends PathCommand {

 public MoveCommand(@NotNull RepoPaths treeData, @NotNull GitCommandRunner gitContext) {
  super(treeData, gitContext);
 }




 public void move(FsPath rename, FsPath toPath, @NotNull OutputListener messageSink) throws GitException {
  final Path from = resolvePath(rename);
  final Path to = resolvePath(toPath);

  final List<String> commands = new ArrayList<>();
  if (from.equals(to)) {
 // only case-change in path
 if (Files.isDirectory(from)) {
    final Path tmpFile;
    try {
       // The temporary file only reserves a unique, unused name next to the directory; it is
       // deleted again so git mv can move the directory onto that name.
       tmpFile = FileUtils2.createTempFileIn("rename", null, from.getParent());
    }
    catch (final IOException e) {
       throw new GitException("Failed to create temp file.");
    }
    if (!PathUtils.deleteFile(tmpFile)) {
       throw new GitException("Failed to delete temp file '" + PathUtils.getAbsolutePath(tmpFile) + "'.");
    }
    // rename to temporary name and then to target name
    runMove(from, tmpFile, messageSink, commands);
    commands.clear();
    runMove(tmpFile, to, messageSink, commands);
    return;
 }
      // forced rename for a case-only change of a file
 commands.add("--force");
  }

  runMove(from, to, messageSink, commands);
 }




 private void runMove(
   Path from,
   Path to,
   @NotNull OutputListener messageSink,
   List<String> commands
 ) throws GitException {
  final String command = "mv";
  CommandLine gitArgs = new CommandLine(command);
  gitArgs.addAll(commands);
  gitArgs.add(PathUtils.getAbsolutePath(from));
  gitArgs.add(PathUtils.getAbsolutePath(to));
  final GitMessageHandler handler = new MoveResultHandler(this, messageSink, null, false);
  final int exitCode = createRunner(gitArgs).execute(handler, 128);
  // A nonzero exit that comes with a failure message is thrown as an exception. Without a failure
  // message, the same move is repeated with Files.move.
  if (exitCode != 0) {
 final String failureMessage = handler.getFailureMessage(exitCode);
 if (failureMessage != null) {
    throw handler.toException(command, exitCode);
 }

 try {
    // not under version control: plain file system move
    Files.move(from, to);
 }
 catch (IOException e) {
    throw new GitException(e);
 }
  }
 }
}
