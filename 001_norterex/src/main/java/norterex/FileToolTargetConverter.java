/*
 * Maps a selected object to the name, task context and repository root path that an external tool
 * needs. Only ChangeStatusInfo and NodeInfo are accepted, checked in that order, and any other
 * object throws BugException. Change entries supply their ref and repo; node entries supply their
 * path and repository.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FileToolTargetConverter implements ToolTargetConverter {

  @Override
  @NotNull
  public String getTargetName(@NotNull Object selectedNode) {
    if (selectedNode instanceof ChangeStatusInfo) {
      return ((ChangeStatusInfo) selectedNode).getRef().getName();
    } else {
      if (selectedNode instanceof NodeInfo) {
        return ((NodeInfo) selectedNode).getPath().getName();
      } else throw new BugException();
    }
  }

  @Override
  @NotNull
  public TaskContext getTargetDescriptor(@NotNull Object selectedNode) {
    if (selectedNode instanceof ChangeStatusInfo) {
      ChangeStatusInfo item = (ChangeStatusInfo) selectedNode;
      return new ChangedEvent(item.getRepo(), item.getRef());
    } else {
      if (selectedNode instanceof NodeInfo) {
        NodeInfo item = (NodeInfo) selectedNode;
        return new ChangedEvent(item.getRepository(), item.getPath());
      } else throw new BugException();
    }
  }

  /**
   * Both kinds yield the repository root, not the item's own location.
   */
  @Override
  public Path getTargetPath(@NotNull Object selectedNode) {
    if (selectedNode instanceof ChangeStatusInfo) return ((ChangeStatusInfo) selectedNode).getRepo().getRootPath();
    else {
      if (selectedNode instanceof NodeInfo) return ((NodeInfo) selectedNode).getRepository().getRootPath();
      else throw new BugException();
    }
  }
}
