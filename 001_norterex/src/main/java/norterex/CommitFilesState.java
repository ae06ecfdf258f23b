package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit files table shows at one moment: its selected items and whether it has the focus.
 */
public final class CommitFilesState {
  public static final CommitFilesState EMPTY = new CommitFilesState(Collections.emptyList(), false);

  /**
   * Stored as given, not copied, so later changes to the list show up here.
   */
  private final List items;
  private final boolean focused;

  public CommitFilesState(@NotNull List items, boolean focused) {
    this.items = items;
    this.focused = focused;
  }

  @NotNull
  public List getItems() {
    return items;
  }

  /**
   * The selected item when exactly one is selected, else null.
   */
  @Nullable
  public BaseCommitNode getSelectedNode() {
    return (BaseCommitNode) CollectionUtils.getSingleOrNull(items);
  }

  /**
   * The change of the selected item when exactly one is selected, else null.
   */
  @Nullable
  public ChangeStatusInfo getSelectedChange() {
    BaseCommitNode node = getSelectedNode();
    // The change is taken at index scope.
    return node != null ? ChangeStatusInfo.fromEntry(node, ResetScope.index) : null;
  }

  public boolean isFocused() {
    return focused;
  }

  /**
   * True when exactly one item is selected and it is a submodule.
   */
  public boolean isSubmoduleSelected() {
    BaseCommitNode node = getSelectedNode();
    // With more than one item selected this is false, even if all of them are submodules.
    return node != null && node.getKind() == EntryKind.SUBMODULE;
  }
}
