/*
 * Pane contract used by the scroll synchronizer: viewport and line geometry, reading and setting
 * the scroll offset, line lookup by vertical position, and mapping between keys and lines.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ScrollSyncPane {

  int getViewportHeight();

  int getLineHeight();

  boolean isActive();

  int getScrollOffset();
  void setScrollOffset(int offset);
  int getMaxScrollOffset();

  int getLineTop(int i, boolean action);
  
  int getLineSpan(int i, boolean action);
  
  @Nullable Integer findLineAt(int scrollY);

  Integer getStartLine(Object key);

  Integer getEndLine(Object key);

  boolean isReady();

  Object getParentKey(Object activeLineKey);

  Object getKeyAt(int currLineTopCrIdx);
}
