package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-Squash "To Bottom Commit": selects the bottom-most step that has a step with the same
 * message further up, together with all those steps.
 */
class SelectBottomAction extends Action {
  final RewriteHistoryDialog dialog;
  final ControlState table;

  SelectBottomAction(RewriteHistoryDialog dialog, String name, ControlState table) {
    super(name);
    this.dialog = dialog;
    this.table = table;
  }

  @Override
  protected void execute() {
    List<RebaseEntry> matches = new ArrayList<>();
    // Steps are tried from the bottom up; the first step that has a same-message partner wins.
    for (RebaseEntry step : dialog.steps.reversed()) {
      matches = SelectTopAction.findSameMessage(step, dialog.steps);
      if (matches.size() > 1) {
        break;
      }
    }
    // When no step has a partner, the last list tried, which holds at most one step, is replaced
    // by an empty one. Empty steps give an empty list too.
    dialog.applyAutoSquash(matches.size() > 1 ? matches : new ArrayList<>(), table);
  }
}
