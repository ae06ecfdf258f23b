package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The commit graph panel of a log window as its owner and the finders see it: the current graph
 * layout, the selected nodes, and hooks for content, style and selection changes.
 */
public interface DetailsFilter {
  /**
   * The layout the graph currently shows.
   */
  @NotNull
  CommitGraphController getValue();

  @NotNull
  List getSelectedNodes();

  /**
   * Selects the commit the branch points to, loading more history when needed.
   */
  void revealBranch(@NotNull CommitRef3 branch, @NotNull DefaultRevealHandler revealHandler, @NotNull ShellScope scope);

  void addContentListener(@NotNull ContentChangeListener listener);

  /**
   * The listener receives this panel whenever its display style changes.
   */
  void addStyleListener(@NotNull Consumer listener);

  void addSelectionListener(@NotNull RowSelectionListener listener);

  /**
   * Loads the graph once all listeners are in place.
   */
  void initialize();

  void setDoubleClickHandler(@NotNull CommitDoubleClickListener handler, boolean handleEnter);

  void setContextMenu(@NotNull MenuFiller menu);
}
