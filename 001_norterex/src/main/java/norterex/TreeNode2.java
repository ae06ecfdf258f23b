/*
 * Tree node over a GraphCommit or any other value, with parent, ancestor and descendant sets, an
 * optional scope and an index. The group checks compare this value with neighbouring rows' values
 * in a RowModel by identity, so consecutive rows sharing one value object form a group.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeNode2 {
	public TreeNode2(GraphCommit commit) {
		this.commit = commit;
		this.value = commit;
		// Capacity matches the commit's link count; the value-only constructor leaves children
		// null.
		this.children = new ArrayList(commit.getLinks().size());
	}
	
	final GraphCommit commit;
	final ListSet parents = new ListSet();
	final ListSet ancestors = new ListSet();
	final ListSet descendants = new ListSet();
	
	@Nullable
	CommitScope scope;
	
	TreeNode2 parent;
	int index = Integer.MAX_VALUE;

  private Object value;
  private List children;

  protected TreeNode2(@NotNull Object value) {
    this.value = value;
    this.commit = null;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * null stays null; otherwise callers get a read-only view that still reflects later list
   * changes.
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
   * Rows must be non-null TreeNode2 objects. For values A, A, B: row 0 always starts a group, row
   * 1 does not, row 2 does.
   */
  public boolean isGroupStart(RowModel model, int rowIndex) {
    if (rowIndex == 0) {
      return true;
    } else {
      TreeNode2 node = Assertions.requireNotNull((TreeNode2)model.getRow(rowIndex - 1));
      return node.getValue() != value;
    }
  }

  public boolean isGroupEnd(RowModel model, int rowIndex) {
    // The last row always ends a group.
    if (rowIndex == model.getRowCount() - 1) {
      return true;
    } else {
      TreeNode2 node = Assertions.requireNotNull((TreeNode2)model.getRow(rowIndex + 1));
      return node.getValue() != value;
    }
  }
}
