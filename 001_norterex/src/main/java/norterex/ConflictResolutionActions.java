/*
 * Implements the confirmation prompts shown after a conflict is resolved. One asks how to finish:
 * remove the file if it was deleted, mark it resolved by staging it, or leave it conflicted.
 * Another, shown once an external solver has started, offers to mark the file resolved through
 * ExternalSolverCallback. Both prompts end in markResolved or a remove task run through the same
 * command context.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ConflictResolutionActions
  implements ConfirmationHandler
{
  private final TaskContext file;
  private final CommandContext operations;

  public ConflictResolutionActions(@NotNull TaskContext file, @NotNull CommandContext operations)
  {
    this.file = file;
    this.operations = operations;
  }

  @Override
  public void confirm(boolean deleted, @NotNull Runnable runnable, @NotNull ShellScope progressMonitor)
  {
    List labels = new ArrayList();
    int removeChoiceIndex;
    String questionTail;
    // With deleted true the labels are [Remove, Just mark resolved, leave conflicted], so remove
    // is choice 0 and mark is choice 1.
    if (deleted) {
      labels.add("Remove");
      labels.add("Just " + ConflictTexts.markResolvedText());
      removeChoiceIndex = 0;
      questionTail = "Do you want to mark the file for removal now?";
    } else {
      labels.add(ConflictTexts.markResolvedText());
      // no remove option is offered
      removeChoiceIndex = -1;
      questionTail = "Do you want to mark the file as resolved?";
    }

    // This is taken before the leave-conflicted label is added, so it points at the last
    // mark-resolved label: 1 in the deleted case, 0 otherwise.
    int saveChoiceIndex = labels.size() - 1;
    labels.add(ConflictTexts.leaveConflictedText());

    BaseDialog dialog = ChoiceDialog.create("sgConflictSolverMarkResolved", ConflictTexts.markResolvedText(), questionTail, ConflictTexts.conflictHelpText(), labels, 0, progressMonitor);
    dialog.show((OptionHandler) choice -> {
      // A negative choice returns without running the runnable. Any other choice, including leave
      // conflicted, runs the runnable after its action.
      if (choice < 0) {
        return;
      }
      if (choice == removeChoiceIndex) {
        this.operations.execute(new RemoveFilesTask(Collections.singletonList(this.file), true), new OperationName(ConflictTexts.markResolvedText()));
      }
      else if (choice == saveChoiceIndex) {
        markResolved(progressMonitor);
      }
      runnable.run();
    });
  }

  @Override
  public void dismiss(@NotNull ShellScope monitor) {
    OptionDialog dialog = new OptionDialog("sgConflictResolverExternalStarted", "External Conflict Solver", "Do you want to mark the file as resolved?", "The external conflict solver has been started. After you have resolved the conflict, you may now mark the file as resolved.", ConflictTexts.resolvedLabel(), false, monitor);

    dialog.show(new ExternalSolverCallback(this, monitor));
  }

  /**
   * Package-private so that ExternalSolverCallback can stage the file when the external-solver
   * prompt is answered.
   */
  final void markResolved(ShellScope progressMonitor) {
    this.operations.execute(new StageFiles(Collections.singletonList(this.file), progressMonitor), new OperationName(ConflictTexts.markResolvedText()));
  }
}
