/*
 * Action that toggles its window's minimized state and is enabled only while the shell is not full
 * screen; refresh re-reads that state.
 */
package norterex;

class MinimizeAction extends RefreshableAction
{
  final BaseWindow window;

  MinimizeAction( BaseWindow window )
  {
    this.window = window;
  }

  @Override
  protected boolean isEnabled()
  {
    return !window.shell.getFullScreen();
  }

  @Override
  public void refresh()
  {
    refreshState();
  }

  @Override
  protected void execute()
  {
    window.setMinimized( !window.isMinimized() );
  }
}
