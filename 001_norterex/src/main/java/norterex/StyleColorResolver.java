/*
 * Maps a StyleKind to a Color; results must not be null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface StyleColorResolver {

  @NotNull
  Color getColor(@NotNull StyleKind kind);

}
