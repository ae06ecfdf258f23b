/*
 * Register button of the grace dialog. It reaches the EvaluationReminder through the dialog's
 * owner field and opens the evaluation request in the dialog's parent source.
 */
package norterex;

class RegisterAction extends Action {
  final ExpiredGraceDialog owner;

  RegisterAction(ExpiredGraceDialog owner, String id) {
    super(id);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    this.owner.owner.openEvaluationRequest(this.owner.getParentSource());
  }
}
