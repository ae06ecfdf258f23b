package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One tab of a BorderedTabFolder, as returned by addTab.
 */
public interface DockPanel {
  void setTitle(@NotNull String title);

  /**
   * Selecting a tab shows its content and deselects the other tabs.
   */
  void setSelected(boolean selected);

  /**
   * Lays the tab strip out again, e.g. after the tab's content changed.
   */
  void refresh();

  /**
   * Removes the tab from its folder and hides its content, which is kept for a later tab.
   */
  void dispose();
}
