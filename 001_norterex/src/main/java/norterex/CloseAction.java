/*
 * Action that closes its window through BaseWindow.close, so the usual close-request handling
 * applies.
 */
package norterex;

class CloseAction extends Action
{
  final BaseWindow window;

  CloseAction( BaseWindow window )
  {
    this.window = window;
  }

  @Override
  protected void execute()
  {
    window.close();
  }
}
