/*
 * Base for actions that copy one text per selected commit. Entries without a commit id are
 * skipped, and the rest are joined with newlines using the subclass's per-commit buildText.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class CopyMessageAction extends AbstractLogCopyAction {
  protected CopyMessageAction(@NotNull LogWindowSelection selection) {
    super(selection);
  }

  protected boolean isEnabledFor(@NotNull LogWindowSelection selection) {
    return getRefNodeInfos(selection).size() > 0;
  }

  @NotNull protected abstract String buildText(RefNodeInfo refNodeInfo);

  @Override protected String buildText(LogWindowSelection selection) {
    StringBuilder ret = new StringBuilder();
    for (RefNodeInfo refNodeInfo : (List<RefNodeInfo>) getRefNodeInfos(selection)) {
      if (refNodeInfo.getCommitId() == null) {
        continue;
      }

      // A newline is added only after non-empty text that doesn't already end in one. For example,
      // texts "a", "" and "b" give "a\nb", and a text ending in a newline gets no second one.
      if (ret.length() > 0 && ret.charAt(ret.length() - 1) != '\n') {
        ret.append("\n");
      }

      ret.append(buildText(refNodeInfo));
    }

    return ret.toString();
  }

  @Override protected boolean doAccept(@NotNull CommandAwareComponent k) {
    return isEnabledFor((LogWindowSelection) k);
  }

  @Override protected void execute(@NotNull Object o) {
    super.copyText((LogWindowSelection) o);
  }

}
