/*
 * Callback that fills a panel through the given ItemAppender.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PanelContent {
  void build(@NotNull ItemAppender appender);
}
