/*
 * Matches tree nodes against a search pattern and gathers the nodes a tree search walks through.
 * createPredicate builds a text predicate from the default search patterns, and the inherited
 * predicateFor tests it on each node's whole extracted text. collectNodes fills a fresh list
 * through the overridable collectNodesInto, while addUnique drops repeats so each node appears
 * once, in first-seen order.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public abstract class HierarchyMatchFunction extends StringMatchFunction {
  protected HierarchyMatchFunction() {
    super(false);
  }

  @Override
  public @NotNull Predicate createPredicate(@NotNull String pattern) {
    if (pattern == null) {
      $$$reportNull$$$0(0);
    }

    Predicate res = SearchPatterns.DEFAULT.createPattern(pattern);
    if (res == null) {
      $$$reportNull$$$0(1);
    }

    return res;
  }

  protected final @NotNull List collectNodes(AbstractNodeTree t) {
    Set seen = new HashSet();
    List result = new ArrayList();
    this.collectNodesInto(t, seen, result);
    if (result == null) {
      $$$reportNull$$$0(2);
    }

    return result;
  }

  /**
   * Order matters: children of the single selected node come before the visible nodes, so a search
   * over the list meets them first. With no single selection, only visible nodes are added.
   */
  protected void collectNodesInto(AbstractNodeTree tree, Set seen, List result) {
    TreeNode selectedNode = tree.getSingleSelection();
    if (selectedNode != null) {
      this.addUnique(tree.getChildNodes(selectedNode, true), result, seen);
    }

    this.addUnique(tree.getVisibleNodes(), result, seen);
  }

  /**
   * seen must hold exactly the nodes already in target; a node found in both source lists keeps
   * the position of its first appearance.
   */
  protected final void addUnique(List source, List target, Set seen) {
    for (Object o : source) {
      TreeNode node = (TreeNode)o;
      if (!seen.contains(node)) {
        target.add(node);
        seen.add(node);
      }
    }

  }

  // Reports a violated @NotNull contract.
  private static void $$$reportNull$$$0(int index) {
    String message;
    // Indexes 1 and 2 report a null return with IllegalStateException; any other index reports
    // argument 0 with IllegalArgumentException.
    switch (index) {
      case 1:
      case 2:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch (index) {
      case 1:
      case 2:
        args = new Object[0];
        break;
      default:
        args = new Object[]{"0"};
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (index) {
      case 1:
      case 2:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
