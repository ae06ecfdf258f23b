/*
 * Handler whose resetCache stores the editor's message on the entry and refreshes that single row
 * in the owner's table. It then recomputes the squash candidates, which redraws the table only if
 * the set changed.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class SquashMessageAction extends OptionHandler2 {

  final RebaseEntry step;
  final EditMessageDialog editor;
  final EditStepMessageAction owner;

  SquashMessageAction(EditStepMessageAction owner, RebaseEntry step, EditMessageDialog editor) {
    this.owner = owner;
    this.step = step;
    this.editor = editor;
  }

  @Override
  protected void resetCache() {
    step.setMessage(editor.getMessage());
    List<RebaseEntry> selection = Collections.singletonList(step);
    owner.table.replaceItems(selection, selection);
    owner.dialog.updateSquashCandidates(owner.table);
  }
}
