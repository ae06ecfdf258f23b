/*
 * Exit button action that ends the whole process with status 0. The owning dialog is accepted but
 * not stored.
 */
package norterex;

class ExitAction extends Action {
  ExitAction(ExpiredGraceDialog owner, String id) {
    super(id);
  }

  @Override
  protected void execute() {
    System.exit(0);
  }
}
