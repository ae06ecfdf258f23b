package norterex;

/**
 * Maximizes the window, or restores it when it is maximized; not available in full-screen mode.
 */
class ZoomAction extends RefreshableAction
{
  final BaseWindow window;

  ZoomAction( BaseWindow window )
  {
    this.window = window;
    // Selectable so that refresh can show the selected state while the window is maximized.
    setSelectable( true );
  }

  @Override
  protected boolean isEnabled()
  {
    // Disabled in full-screen mode, even when the base action is enabled.
    return super.isEnabled() && !window.shell.getFullScreen();
  }

  @Override
  public void refresh()
  {
    setSelected( window.shell.getMaximized() );
    refreshState();
  }

  @Override
  protected void execute()
  {
    // Toggles between maximized and restored, so each run undoes the one before.
    window.shell.setMaximized( !window.shell.getMaximized() );
  }
}
