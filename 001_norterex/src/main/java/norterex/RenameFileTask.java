/*
 * Moves one path to a new name with the client's move command and reports both paths to the
 * tracker.
 */
package norterex;

final class RenameFileTask extends SingleRefOperation {
  private final FsPath newName;

  public RenameFileTask(TaskContext side, FsPath newName) {
    super(side);
    this.newName = newName;
  }

  @Override
  protected void runOnRef(FsPath path, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
    LOG.debug("Rename " + path + " to " + this.newName);
    client.createMoveCommand().move(path, this.newName, output.getMonitor());
    // Both the old path and the new path are notified, since the move changes the status of each.
    tracker.notifyPath(path, ChangeType.EMPTY, false);
    tracker.notifyPath(this.newName, ChangeType.EMPTY, false);
  }
}
