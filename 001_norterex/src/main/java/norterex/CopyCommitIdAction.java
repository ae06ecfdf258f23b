/*
 * Copies each selected commit's id through ObjectIds.toDisplayString, one per line, rather than
 * always as full hex.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyCommitIdAction extends CopyMessageAction {
  CopyCommitIdAction(LogWindowSelection selection) {
    super(selection);
  }

  @NotNull @Override protected String buildText(RefNodeInfo refNodeInfo) {
    return ObjectIds.toDisplayString(Assertions.requireNotNull(refNodeInfo.getCommitId()));
  }

}
