/*
 * Table column that labels each version-control node through the tree factory in the given reset
 * scope, and compares nodes by the parent path of their tree reference. The generic renderCell and
 * compare overrides cast their arguments to ReadOnlyVcsNode and delegate, so any other object type
 * raises ClassCastException. The column reports itself as not sortable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitRowComparator extends TableColumn {
  final ResetScope context;
  final TreeFactory parent;

  CommitRowComparator(TreeFactory factory, String displayName, ResetScope scope) {
    this.parent = factory;
    this.context = scope;
    super(displayName);
    this.setElider(TextElider.middleElider);
  }

  protected void fillRow(@NotNull ReadOnlyVcsNode node, @NotNull StyledTextSink sink) {
    if (node == null) {
      throwNullArgument(0);
    }
    if (sink == null) {
      throwNullArgument(1);
    }
    sink.getLogger(this.parent.getLabel(node, this.context));
  }

  /**
   * Compares the two parent paths with FsPath.compare, with true as its third argument, and lets
   * Comparators.applyDirection adapt the result to the requested direction.
   */
  public int compareCommits(@NotNull ReadOnlyVcsNode first, @NotNull ReadOnlyVcsNode second, boolean ascending) {
    if (first == null) {
      throwNullArgument(2);
    }
    if (second == null) {
      throwNullArgument(3);
    }
    final FsPath firstId = this.getCommitId(first);
    final FsPath secondId = this.getCommitId(second);
    final int result = FsPath.compare(firstId, secondId, true);
    return Comparators.applyDirection(result, ascending);
  }

  @Override
  protected boolean isSortable() {
    return false;
  }

  @NotNull
  private FsPath getCommitId(@NotNull ReadOnlyVcsNode node) {
    if (node == null) {
      throwNullArgument(4);
    }
    // A null parent is reported through case 5 as an IllegalStateException instead of being
    // returned.
    final FsPath commitId = node.getTreeRef().requireParent();
    if (commitId == null) {
      throwNullArgument(5);
    }
    return commitId;
  }

  @Override
  protected void renderCell(@NotNull Object node, @NotNull StyledTextSink sink) {
    fillRow((ReadOnlyVcsNode) node, sink);
  }

  @Override
  public int compare(@NotNull Object first, @NotNull Object second, boolean ascending) {
    return compareCommits((ReadOnlyVcsNode) first, (ReadOnlyVcsNode) second, ascending);
  }

  /**
   * Case 5 reports a null return with IllegalStateException and no argument. The other cases
   * report a null parameter with IllegalArgumentException, naming position 1 for cases 1 and 3 and
   * position 0 otherwise.
   */
  private static void throwNullArgument(int n) {
    String message;
    switch (n) {
      case 5:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (n) {
      case 5:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    Object[] args = new Object[argCount];
    switch (n) {
      case 1:
      case 3:
        args[0] = "1";
        break;
      case 5:
        break;
      default:
        args[0] = "0";
        break;
    }
    final String formatted = String.format(message, args);
    RuntimeException exception;
    switch (n) {
      case 5:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }


}
