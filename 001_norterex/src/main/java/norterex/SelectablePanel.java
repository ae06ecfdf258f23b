/*
 * Declares a panel contract: loading state, filtering, reading rows and selection, reloading items
 * with a hidden set and filter text, and running tasks through runTask, runLater and runAfter. The
 * raw List and Set types leave element types unchecked at compile time.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectablePanel {

  boolean isLoading();

  void applyFilter(@NotNull Function filter);

  List getRows();

  List getSelection();

  void refresh();

  void setColumns(MenuFiller columns);

  void runTask(Action task);

  boolean hasFocus();

  void setSelection(Set items, boolean expanded);

  void selectItem(FileItem item);

  List getChildren();

  /**
   * May return null, so callers must handle the case where there is no current item.
   */
  @Nullable
  FileItem getCurrentItem();

  Set getControls();

  void runLater(Runnable task);

  int getItemCount();

  void setFilterText(@Nullable String filter);

  void reload(List items, Set hiddenItems, boolean delayed, boolean keepHiddenItems, @Nullable String filter);

  void clearSelection();

  void notifyListeners();

  Control getControl();

  void setEnabledState(boolean enabled);

  void runAfter(Runnable task);

  @NotNull
  ResetScope getMode();
}
