/*
 * Option handler whose resetCache override runs the onOK callback.
 */
package norterex;

class ProceedAction extends OptionHandler2
{
  final Runnable action;

  ProceedAction(WindowStyleStep owner, Runnable onOK) {
    action = onOK;
  }

  @Override
  protected void resetCache() {
    action.run();
  }
}
