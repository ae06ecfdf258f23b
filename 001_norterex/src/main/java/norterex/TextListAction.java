/*
 * Copies one line per list item to the clipboard; subclasses decide how a commit is formatted.
 * Each item is cast to ItemRef. A missing ref, revision or formatted string yields "<unknown>",
 * e.g. "a\n<unknown>\nc".
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TextListAction extends Action {

  private final List items;

  @Nullable
  protected abstract String formatItem(@NotNull Commit2 item);

  protected TextListAction(@NotNull String str, @NotNull List items) {
    super(str);
    this.items = items;
  }

  @Override
  protected void execute() {
    StringBuilder sb = new StringBuilder();

    for (Object t : items) {
      // A separator goes before every line but the first, so there is no trailing newline, and an
      // empty list copies an empty string.
      if (sb.length() > 0) {
        sb.append("\n");
      }

      ItemRef ref = (ItemRef) t;
      TreeItemState dst = ref.getRef();
      Commit2 commit = dst != null ?
                           dst.getRevision():
                           null;
      final String s = commit != null ?
                           formatItem(commit):
                           null;

      sb.append(s != null ? s:"<unknown>");
    }

    DisplayManager.copyToClipboard(sb.toString());
  }
}
