/*
 * Callback that draws extra content in a tab's area; the flag says whether the tab is the selected
 * one.
 */
package norterex;

import org.eclipse.swt.graphics.GC;

public interface TabPainter
{
  void paintContent(int x, int y, int width, int height, GC gc, boolean selected);
}
