/*
 * Callback that visits a text range given by offsets and lines, with an optional pane mode and a
 * string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Marker {

  boolean visitRange(int beginOffset, int endOffset, int beginLine, int endLine, @Nullable PaneMode viewMode, @NotNull String s);
  
}
