/*
 * Visibility rule for version-control nodes that starts from the superclass decision and changes
 * only nodes it judged visible. When a root is given, submodule content is not enabled in the view
 * settings, and the node's part differs from the root's part, the node is hidden with a reason
 * taken from its status. All other results pass through unchanged.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryVisibilityFilter extends VisibilityResolver {
  final ViewSettings filterVisibility;

  HistoryVisibilityFilter(TreeFactory factory, FileKindFilter viewOptions, BooleanSupplier supplier, ViewSettings settings) {
    this.filterVisibility = settings;
    super(viewOptions, supplier);
  }

  @NotNull
  protected Visibility classifyNode(@NotNull ReadOnlyVcsNode node, @Nullable RootVcsNode root) {
    if (node == null) {
      throwNullArgument(0);
    }
    IndexStatus indexStatus = node.getKeyRef();
    WorkTreeFileStatus worktreeStatus = node.getNameRef();
    Visibility visibility = super.resolveVisibility(node, root);
    // Entries of another part than the root are hidden, classified by their status.
    if (visibility == Visibility.visible && root != null && !this.filterVisibility.isFromSubmodules() && node.getPart() != root.getPart()) {
      // Ignored status is checked first, so an ignored file counts as invisible_ignored even when
      // its index status is unchanged; any index status other than unchanged gives
      // invisible_modified.
      if (worktreeStatus == WorkTreeFileStatus.IGNORED) {
        Visibility invisibleIgnored = Visibility.invisible_ignored;
        if (invisibleIgnored == null) {
          throwNullArgument(1);
        }
        return invisibleIgnored;
      } else {
        if (indexStatus == IndexStatus.UNCHANGED) {
          Visibility invisibleUnchanged = Visibility.invisible_unchanged;
          if (invisibleUnchanged == null) {
            throwNullArgument(2);
          }
          return invisibleUnchanged;
        } else {
          Visibility invisibleModified = Visibility.invisible_modified;
          if (invisibleModified == null) {
            throwNullArgument(3);
          }
          return invisibleModified;
        }
      }
    } else {
      if (visibility == null) {
        throwNullArgument(4);
      }
      return visibility;
    }
  }

  @Override
  @NotNull
  protected Visibility resolveVisibility(@NotNull DetailedEntry entry, @Nullable Object root) {
    // classifyNode calls super.resolveVisibility, not this override, so the delegation does not
    // recurse. An entry that is not a ReadOnlyVcsNode, or a root that is not a RootVcsNode, raises
    // ClassCastException.
    return classifyNode((ReadOnlyVcsNode) entry, (RootVcsNode) root);
  }

  /**
   * Cases 1 to 4 report a null return with IllegalStateException; other cases report a null
   * parameter with IllegalArgumentException.
   */
  private static void throwNullArgument(int n) {
    String message;
    switch (n) {
      case 1:
      case 2:
      case 3:
      case 4:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (n) {
      case 1:
      case 2:
      case 3:
      case 4:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    Object[] args = new Object[argCount];
    switch (n) {
      case 1:
      case 2:
      case 3:
      case 4:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (n) {
      case 1:
      case 2:
      case 3:
      case 4:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }


}
