/*
 * An immutable value pairing a rename record with recursive and local flags. The source and target
 * paths are the rename's old and new paths. getKind exposes the raw similarity, and isRoot holds
 * only when that similarity is exactly 100. Equality compares all three fields.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Target {
  private final @NotNull RenameInfo target;
  private final boolean recursive;
  private final boolean local;

  public static Target create(@NotNull RenameInfo target, boolean recursive, boolean local) {
    return new Target(target, recursive, local);
  }

  public Target(@NotNull RenameInfo target, boolean recursive, boolean local) {
    this.target = target;
    this.recursive = recursive;
    this.local = local;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Target) {
      Target other = (Target)obj;
      return Objects.equals(target, other.target) && recursive == other.recursive && local == other.local;
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal Targets hash alike.
    return target.hashCode() ^ (recursive ? 1 : 0) ^ (local ? 1 : 0);
  }

  public @NotNull RenameInfo getTarget() {
    return target;
  }

  public @NotNull FsPath getSourceRef() {
    return target.getOldPath();
  }

  public @NotNull FsPath getTargetRef() {
    return target.getNewPath();
  }

  public boolean isRoot() {
    return target.getSimilarity() == 100;
  }

  public int getKind() {
    return target.getSimilarity();
  }

  public boolean isRecursive() {
    return recursive;
  }

  public boolean isLocal() {
    return local;
  }
}
