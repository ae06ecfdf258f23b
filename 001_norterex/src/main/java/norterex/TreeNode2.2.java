package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree row holding a value and an optional list of children.
 */
public abstract class TreeNode2 {

  private Object value;
  private List children;

  protected TreeNode2(@NotNull Object value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * The returned view is read-only; setChildren stores the list given, not a copy.
   */
  public @Nullable List getChildren() {
    return children == null ? null : Collections.unmodifiableList(children);
  }

  public void setChildren(@Nullable List children) {
    this.children = children;
  }

  public @NotNull Object getValue() {
    return value;
  }

  public void setValue(@NotNull Object value) {
    this.value = value;
  }

  /**
   * Groups compare values by identity, so equal but distinct values start a new group.
   */
  public boolean isGroupStart(RowModel model, int rowIndex) {
    if (rowIndex == 0) {
      return true;
    } else {
      TreeNode2 node = (TreeNode2)Assertions.requireNotNull((TreeNode2)model.getRow(rowIndex - 1));
      return node.getValue() != value;
    }
  }

  /**
   * The last row always ends a group.
   */
  public boolean isGroupEnd(RowModel model, int rowIndex) {
    if (rowIndex == model.getRowCount() - 1) {
      return true;
    } else {
      TreeNode2 node = (TreeNode2)Assertions.requireNotNull((TreeNode2)model.getRow(rowIndex + 1));
      return node.getValue() != value;
    }
  }
}
