package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeFactory {
  @NotNull
  public Object create(@Nullable Object parent, @NotNull FsPath fsPath, @NotNull PathParts parts);

}
