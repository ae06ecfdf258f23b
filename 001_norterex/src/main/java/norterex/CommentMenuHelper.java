/*
 * Builds the comment actions offered in the log's context menu for the comment entries drawn at a
 * clicked position. It finds the selected commit node, gathers comment renderers at the click's x
 * position, filters them and asks the provider for one action each. Everything is skipped when no
 * node is selected, no position is given or no comment passes the filters.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommentMenuHelper {
  public static void addCommentActions(@Nullable final Point pos, final LogWindowSelection rowSelection,
                                       LazyMenu addMenu, @NotNull final CommentActionProvider provider, final boolean onlyMine,
                                       @NotNull final DateFormatFactory dateFormatFactory) {
    // No node selected means no comment actions at all.
    final CommitNode artifact = rowSelection.getCommitNode(false, true, true);
    if (artifact == null) {
      return;
    }

    final List<LogChooserHost> objects = new ArrayList<>();

    for (final LogChooserHost comment : collectComments(pos, artifact)) {
      // A comment is skipped when deleted, when onlyMine is set and another user wrote it, or when
      // the provider gives no label.
      if (comment.isDeleted() || onlyMine && !comment.isMine() || provider.getSelectionLabel(comment) == null) {
        continue;
      }
      objects.add(comment);
    }

    if (objects.isEmpty()) {
      return;
    }

    // A single comment is added directly with a quoted title, several go into a submenu
    boolean useShortTitle = true;
    if (objects.size() > 1) {
      // The submenu is named after the provider, so plain titles inside it need no provider
      // formatting.
      addMenu = addMenu.submenu(provider.getName());
      useShortTitle = false;
    }

    for (final LogChooserHost comment : objects) {
      // The header is formatted with the factory's default name; a single entry becomes, for
      // example, "'Comment <header>'".
      String linkTitle = "Comment " + CommentUtils.formatHeader(comment, dateFormatFactory.getDefaultFileName());
      if (useShortTitle) {
        linkTitle = "\'" + linkTitle + "\'";
      }

      final Action defaultMenuAction = provider.createMenuItem(useShortTitle ? provider.formatName(linkTitle) : linkTitle,
                                                               comment, artifact, rowSelection);
      // The provider may refuse a comment by returning null, so a submenu can end up with fewer
      // entries than comments found.
      if (defaultMenuAction != null) {
        addMenu.addItem(defaultMenuAction);
      }
    }
  }

  private static List<LogChooserHost> collectComments(@Nullable final Point pos, final CommitNode node) {
    final List<LogChooserHost> result = new ArrayList<>();
    // A null position yields an empty list, which makes addCommentActions return before adding
    // anything.
    if (pos != null) {
      // Only the x coordinate is used, so all items in the node's layout at that horizontal
      // position are searched.
      for (final GraphRowItem item : node.getLayoutInfo().buildItems(pos.x)) {
        if (item.getData() instanceof RenderChain) {
          final RenderChain drawMode = (RenderChain) item.getData();

          // Unchecked cast: the render chain's items are taken to be CommitRenderer instances, and
          // only the LogChooserHost ones are kept.
          for (final CommitRenderer renderable : (List<CommitRenderer>) drawMode.getItems()) {
            if (renderable instanceof LogChooserHost) {
              result.add((LogChooserHost) renderable);
            }
          }
        }
      }
    }

    return result;
  }
}
