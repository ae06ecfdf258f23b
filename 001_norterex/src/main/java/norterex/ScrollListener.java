/*
 * Callback receiving the LineTextEditor reported to it as scrolled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ScrollListener {

  void scrolled(@NotNull LineTextEditor scrollable);

}
