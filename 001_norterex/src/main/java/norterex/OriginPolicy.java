/*
 * Node factory that can also build a tree checker for a path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface OriginPolicy extends NodeFactory {

  @NotNull
  TreeChecker createChecker(@NotNull Path path, @NotNull ShellScope shellScope);

}
