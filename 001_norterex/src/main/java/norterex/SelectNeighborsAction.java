package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-Squash "Neighboring Commits": selects the first run of adjacent steps with the same
 * message.
 */
class SelectNeighborsAction extends Action {
  final RewriteHistoryDialog dialog;
  final ControlState table;

  SelectNeighborsAction(RewriteHistoryDialog dialog, String name, ControlState table) {
    super(name);
    this.dialog = dialog;
    this.table = table;
  }

  @Override
  protected void execute() {
    List<RebaseEntry> run = new ArrayList<>();
    String runMessage = null;
    for (RebaseEntry step : dialog.steps) {
      String message = AbstractSquashAction.normalizeCommitMessage(step.getMessageText());
      // On the first step runMessage is still null, so the comparison fails and that step starts
      // the first run.
      if (message.equals(runMessage)) {
        run.add(step);
        continue;
      }
      // A differing message ends the current run. A run of two or more steps is kept; a single
      // step is dropped and a new run starts here. A run that reaches the end of the list is kept
      // too.
      if (run.size() > 1) {
        break;
      }
      run = new ArrayList<>();
      run.add(step);
      runMessage = message;
    }
    // With no run of two or more steps, an empty list is passed.
    dialog.applyAutoSquash(run.size() > 1 ? run : new ArrayList<>(), table);
  }
}
