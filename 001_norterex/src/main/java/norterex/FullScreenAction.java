package norterex;

/**
 * Switches the window into full-screen mode and back.
 */
class FullScreenAction extends RefreshableAction
{
  final BaseWindow window;

  FullScreenAction( BaseWindow window )
  {
    this.window = window;
    // Selectable, so the action shows the current full-screen state as its selection.
    setSelectable( true );
  }

  @Override
  protected boolean isEnabled()
  {
    return BaseWindow.FULL_SCREEN_SUPPORTED;
  }

  @Override
  public void refresh()
  {
    // The selection is read from the shell, so a change made elsewhere shows up on the next
    // refresh.
    setSelected( window.shell.getFullScreen() );
    refreshState();
  }

  @Override
  protected void execute()
  {
    window.shell.setFullScreen( !window.shell.getFullScreen() );
  }
}
