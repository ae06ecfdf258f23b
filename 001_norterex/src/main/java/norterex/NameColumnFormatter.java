/*
 * Formats a commit as its full hexadecimal id, one line per item in the clipboard list action.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NameColumnFormatter extends TextListAction {

  NameColumnFormatter(BlameFrame ctx, String str, List m) {
    super(str, m);
  }

  @Nullable
  @Override
  protected String formatItem(@NotNull Commit2 obj) {
    return obj.getId().toHexString();
  }
}
