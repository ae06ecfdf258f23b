/*
 * Base for application windows that wraps one SWT shell, created on the SWT thread. A single
 * listener sends the shell's activate, close, deactivate, dispose, move, resize and show events to
 * handleEvent. handleEvent runs the subclass hooks (onOpen, onCloseRequest, onClosed), the
 * registered WindowListeners and the WindowLifecycle. Subclasses build their contents in
 * setUpShell, which initialize reaches, and callers then use open or openWindow. Once the window
 * is open, closing is vetoed at the shell level and handed to onCloseRequest, whose default
 * disposes. Static helpers add close, window and full-screen items to menus according to platform.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseWindow implements DisposalCondition
{
  /**
   * Read on every openWindow call; when true, every window opened is forced to become active.
   */
  @NotNull private static final BooleanProperty forceActivePref = new ForceActivePref();

  static final Logger2 LOG = Log.getLogger("q.frame");

  public static final ActionEvent FILE_CLOSE = ActionEvent.of("file-close");

  public static final ActionEvent FULL_SCREEN = ActionEvent.of("window-fullScreen");
  public static final ActionEvent MAXIMIZE = ActionEvent.of("window-maximize");
  public static final ActionEvent MINIMIZE = ActionEvent.of("window-minimize");

  /**
   * Label for the MAXIMIZE item in addWindowMenu; macOS calls it Zoom.
   */
  static final String MAXIMIZE_LABEL = Platform2.isMacOs() ? "Zoom" : "Maximize";

  public static final ControlLayout ZOOM_SHORTCUT = ControlLayout.of(SWT.CTRL, SWT.F4);
  public static final ControlLayout CLOSE_SHORTCUT = ControlLayout.of(SWT.COMMAND, 'W');

  /**
   * Computed once at class load; it gates every full-screen menu item and the full-screen branch
   * of applyBounds.
   */
  public static final boolean FULL_SCREEN_SUPPORTED;

  static
  {
    // Starts true for Windows and macOS; any platform other than these and Linux stays
    // unsupported.
    boolean fullScreenSupported = Platform2.isWindows() || Platform2.isMacOs();
    if ( Platform2.isLinux() )
    {
      // the i3 window manager is excluded from full-screen support
      if ( !"i3".equals( Platform2.getDesktopSession() ) )
        fullScreenSupported = true;
    }

    FULL_SCREEN_SUPPORTED = fullScreenSupported;
  }

  /**
   * WindowListeners in registration order, notified on show, dispose and activate. It is changed
   * only on the SWT thread, and a listener added twice is notified twice.
   */
  private final Collection listeners = new ArrayList();

  final Shell shell;

  /**
   * Scope over this shell's child shells; on each activation its cache is reset and may name a
   * child that should get focus instead.
   */
  private final ShellScope childTracker;

  /**
   * Set only after setUpShell and onShellReady both return, so a failed initialize can be retried.
   */
  private boolean initialized;
  /**
   * Set in the Dispose event handler before any close callback runs, so isDisposed already reports
   * true inside them.
   */
  private boolean disposed;

  /**
   * True between the Show and Dispose events; Close events before the first Show are not
   * intercepted, so SWT closes the shell directly.
   */
  private boolean opened;

  /**
   * Untranslated title as last passed to setTitle; null until then, which toString prints as
   * "null".
   */
  private String title;

  /**
   * Reset by openWindow just before shell.open() and set only by the plain-bounds path of
   * applyBounds, so it tells whether such bounds were applied during opening.
   */
  private boolean boundsApplied;

  @NotNull
  private WindowLifecycle lifecycle = new NoOpLifecycle();

  @Nullable
  private Runnable pendingUpdate;

  /**
   * Each holds the action from the latest get*Action call, or null if it was never requested; only
   * these instances are refreshed on resize.
   */
  private RefreshableAction minimizeAction;
  private RefreshableAction fullScreenAction;
  private RefreshableAction zoomAction;

  /**
   * Read by setTitle, so disableTitleTranslation must run before setTitle to affect that title.
   */
  private boolean translateTitle = true;

  /**
   * Called once from initialize with the same shell held in the field; builds the window contents.
   */
  protected abstract void setUpShell( @NotNull Shell shell );

  public static void addCloseItem( @NotNull MenuModel menu, @NotNull ActionRegistrar registrar, @NotNull ActionNamer namer )
  {
    menu.addActionItem( FILE_CLOSE, namer, registrar );
  }

  public static void addFullScreenItem( @NotNull MenuModel menu, @NotNull ActionRegistrar registrar, ActionNamer namer )
  {
    // On macOS full screen sits here between separators; other platforms get it from
    // addWindowButtons, so it appears in only one place.
    if ( Platform2.isMacOs() && FULL_SCREEN_SUPPORTED )
    {
      menu.addSeparator();
      menu.addActionItem( FULL_SCREEN, namer, registrar );
      menu.addSeparator();
    }
  }

  public static void addFullScreenMenuItem( @NotNull NameMapping menu )
  {
    // macOS counterpart of the full-screen entry in addWindowMenu, with Command+Ctrl+F as
    // accelerator.
    if ( Platform2.isMacOs() && FULL_SCREEN_SUPPORTED )
      menu.add( FULL_SCREEN, "Enter Full Screen" )
        .setAccelerator( SWT.COMMAND | SWT.CTRL, 'F' );
  }

  public static void addWindowButtons( @NotNull MenuModel menu, @NotNull ActionRegistrar registrar, @NotNull ActionNamer namer )
  {
    menu.addSeparator();

    menu.addActionItem( MAXIMIZE, namer, registrar );
    menu.addActionItem( MINIMIZE, namer, registrar );

    // Left out on macOS because addFullScreenItem supplies it there.
    if ( !Platform2.isMacOs() && FULL_SCREEN_SUPPORTED )
      menu.addActionItem( FULL_SCREEN, namer, registrar );

    menu.addSeparator();
  }

  public static void addWindowMenu( @NotNull NameMapping menu )
  {
    menu.add( MAXIMIZE, MAXIMIZE_LABEL );

    if ( Platform2.isMacOs() )
      menu.add( MINIMIZE, "Minimize" )
        .setAccelerator( SWT.COMMAND, 'M' );
    else
    {
      // Outside macOS the minimize item gets no accelerator, and full screen is listed only when
      // supported.
      menu.add( MINIMIZE, "Minimize" );
      if ( FULL_SCREEN_SUPPORTED )
        menu.add( FULL_SCREEN, "Full Screen" )
          .setAccelerator( 0, SWT.F11, SWT.COMMAND | SWT.CTRL, 'F' );
    }
  }

  public static String windowKey( @NotNull String keyPart )
  {
    // Example: keyPart "main" yields the window kind's code followed by "Main".
    return ComponentKind.window.getCode() + StringUtils.capitalize( keyPart );
  }

  /**
   * Must run on the SWT thread. A non-null className stores a window key on the shell under
   * "norterex.wndKey".
   */
  protected BaseWindow( @NotNull Display display, @Nullable String className )
  {
    DisplayManager.checkSwtThread();
    shell = new Shell( display, SWT.SHELL_TRIM );
    // Registered as untitled until setTitle registers it again under the real title.
    ShellKeys.registerWindow( "untitled", this, shell );

    // One listener serves all seven event types; handleEvent dispatches on e.type.
    final Listener listener = this::handleEvent;
    shell.addListener( SWT.Activate, listener );
    shell.addListener( SWT.Close, listener );
    shell.addListener( SWT.Deactivate, listener );
    shell.addListener( SWT.Dispose, listener );
    shell.addListener( SWT.Move, listener );
    shell.addListener( SWT.Resize, listener );
    shell.addListener( SWT.Show, listener );

    setIcons( MessageDialogs.getImages() );

    DisplayManager.getDispatcher().attach( shell );
    // Tracks child shells so the Activate handler can hand focus to a child.
    childTracker = DisplayManager.getPlatformHelper().scopeFor( shell );

    if ( className != null )
      shell.setData( "norterex.wndKey", windowKey( className ) );
  }

  @Override
  public String toString()
  {
    // Identifies the window in log output by title, class and a shell tag.
    return title + " (" + getClass().getName() + DebugFlags.identityTag( shell ) + ")";
  }

  @Override
  public final boolean isDisposed()
  {
    return disposed;
  }

  protected final void setLifecycle( @NotNull WindowLifecycle lifecycle )
  {
    this.lifecycle = lifecycle;
  }

  public final Shell getShell()
  {
    return shell;
  }

  @NotNull
  public final ShellScope getShellScope()
  {
    return childTracker;
  }

  protected Point getDefaultSize()
  {
    return Sizes.defaultSizeOf( shell );
  }

  public final void setModified( boolean modified )
  {
    shell.setModified( modified );
  }

  public final String getDisplayText()
  {
    // Returns a marker string instead of touching the shell from another thread, so it can be
    // called from any thread, for example for logging.
    if ( !DisplayManager.isSwtThread() )
      return "must not be accessed from non-SWT thread";

    if ( shell.isDisposed() )
      return "*** disposed *** (" + title + ")";

    return shell.getText();
  }

  public void setTitle( String title )
  {
    this.title = title;
    // The registry gets the raw title, while the shell shows the translated one unless translation
    // was disabled.
    ShellKeys.registerWindow( title, this, shell );

    shell.setText( translateTitle
        ? Localization.translateRequired( title, ComponentKind.windowTitle, shell )
        : title );
  }

  public final boolean isMinimized()
  {
    return shell.getMinimized();
  }

  public final void setMinimized( boolean minimized )
  {
    shell.setMinimized( minimized );
  }

  public void restore()
  {
    // Unminimizes this shell even when activate picks a modal child and skips its own unminimize
    // step.
    setMinimized( false );
    activate();
  }

  public final void open()
  {
    openWindow( false );
  }

  public final void openWindow( boolean forceActive )
  {
    // A window opens once: disposed windows and already visible shells fail these assertions.
    Assertions.assertTrue( !disposed );
    Assertions.assertTrue( !shell.isVisible() );
    DisplayManager.getPlatformHelper().notifyCallbacks();

    // Cleared before shell.open() so that only bounds applied during this opening count for the
    // Linux check below.
    boundsApplied = false;
    shell.open();

    // on Linux, drop a maximized state if plain bounds were applied while opening
    if ( Platform2.isLinux() && boundsApplied && shell.getMaximized() )
      shell.setMaximized( false );

    // Either the caller or the forceActive preference can force activation; open() passes false,
    // which leaves only the preference.
    if ( forceActive || forceActivePref.getValueSynchronized() )
    {
      LOG.info( "Forcing shell '" + title + "' to become active" );
      shell.forceActive();
    }
  }

  public final Action getCloseAction()
  {
    return new CloseAction( this );
  }

  public final Action getZoomAction()
  {
    // Each call builds a new action that replaces the one refreshed on resize; it is enabled
    // explicitly before its first refresh.
    zoomAction = new ZoomAction( this );
    zoomAction.setEnabled( true );
    zoomAction.refresh();
    return zoomAction;
  }

  public final Action getFullScreenAction()
  {
    // Refreshed once now; later refreshes come from Resize events.
    fullScreenAction = new FullScreenAction( this );
    fullScreenAction.refresh();
    return fullScreenAction;
  }

  public final Action getMinimizeAction()
  {
    // Not refreshed here; its state is first updated on the next Resize event.
    minimizeAction = new MinimizeAction( this );
    return minimizeAction;
  }

  public final void initialize()
  {
    // Repeat calls after a successful run return at once; setUpShell always precedes onShellReady.
    if ( initialized )
      return;

    setUpShell( shell );
    onShellReady( shell );

    initialized = true;
  }

  public final void close()
  {
    // Sends SWT.Close; once the window is open, handleEvent vetoes SWT's own close and calls
    // onCloseRequest.
    shell.close();
  }

  public final void dispose()
  {
    // The lifecycle refresh runs first, while the shell still exists; disposing then fires the
    // Dispose event, which calls lifecycle.onDispose.
    pulseLifecycle();
    shell.dispose();
  }

  public final void addWindowListener( @NotNull WindowListener listener )
  {
    // Listeners are added on the SWT thread, the same thread that iterates them in handleEvent.
    DisplayManager.checkSwtThread();
    listeners.add( listener );
  }

  public void activate()
  {
    // A modal descendant is activated instead of this shell, so focus lands on the open dialog.
    Shell shellToActivate = findModalShell( shell );
    if ( shellToActivate == null )
    {
      // Only this shell is unminimized, and only when no modal shell exists.
      shellToActivate = shell;

      if ( shell.getMinimized() )
        shell.setMinimized( false );
    }

    // Linux always forces activation; other platforms skip the call when the target is already
    // active.
    if ( Platform2.isLinux() )
      shellToActivate.forceActive();
    else
    {
      if ( shellToActivate.getDisplay().getActiveShell() == shellToActivate )
        return;

      shellToActivate.setActive();
    }
  }

  /**
   * Clamps the requested minimum to the primary monitor's work area, or to the display client area
   * when there is no primary monitor, and changes the passed Point. Example: 2000x900 on a
   * 1920x1040 work area becomes 1920x900.
   */
  protected final void limitMinimumSize( @NotNull Point size )
  {
    Display display = shell.getDisplay();

    Monitor monitor = display.getPrimaryMonitor();
    Rectangle clientArea = monitor != null ? WidgetUtils.getMonitorWorkArea( monitor ) : display.getClientArea();

    size.x = Math.min( size.x, clientArea.width );
    size.y = Math.min( size.y, clientArea.height );

    shell.setMinimumSize( size );
  }

  protected void onShellReady( @NotNull Shell shell )
  {
  }

  protected void onOpen()
  {
  }

  /**
   * The default accepts every close request; an override that does not call dispose keeps the
   * window open after the close button.
   */
  protected void onCloseRequest()
  {
    dispose();
  }

  protected void onClosed()
  {
  }

  /**
   * Bounds are set first in every case, so they remain the restore size after maximize or full
   * screen. A full-screen request on an unsupported platform falls through to the maximized check.
   */
  public void applyBounds( Rectangle bounds, boolean fullScreen, boolean maximized )
  {
    LOG.debug( "setting bounds " + bounds + " for " + DebugFlags.describe( this ) );
    shell.setBounds( bounds );

    if ( fullScreen && FULL_SCREEN_SUPPORTED )
    {
      LOG.debug( "full-screen " + DebugFlags.describe( this ) );
      // Maximized now; full screen is switched on later and skipped if the shell has child shells
      // by then.
      shell.setMaximized( true );
      DisplayManager.asyncExec( () ->
      {
        if ( shell.getShells().length > 0 )
          return;
        shell.setFullScreen( true );
      }, shell );
      return;
    }

    if ( maximized )
    {
      LOG.debug( "maximizing " + DebugFlags.describe( this ) );
      // On Linux maximizing is deferred and skipped when child shells exist at that time; on other
      // platforms it happens at once.
      if ( Platform2.isLinux() )
      {
        DisplayManager.asyncExec( () ->
        {
          if ( shell.getShells().length > 0 )
            return;
          shell.setMaximized( true );
        }, shell );
      }
      else
        shell.setMaximized( true );
      return;
    }

    // Only plain bounds reach here; openWindow reads this flag to undo a maximized state on Linux.
    boundsApplied = true;
  }

  private void handleEvent( Event e )
  {
    if ( e.type == SWT.Resize )
    {
      if ( pendingUpdate != null )
        return;

      // Refreshes whichever actions were requested, then clears the field so the next Resize can
      // queue again.
      pendingUpdate = () ->
      {
        if ( zoomAction != null )
          zoomAction.refresh();
        if ( fullScreenAction != null )
          fullScreenAction.refresh();
        if ( minimizeAction != null )
          minimizeAction.refresh();
        pendingUpdate = null;
      };

      DisplayManager.asyncExec( pendingUpdate, shell );
    }
    else if ( e.type == SWT.Move )
      DisplayManager.asyncExec( this::pulseLifecycle, shell );
    else if ( e.type == SWT.Show )
    {
      String message = "opening " + DebugFlags.describe( this );
      LOG.info( message );
      Localization.logActivity( message );

      // onOpen runs before opened is set and before the listeners, so a subclass still sees the
      // window as not opened.
      onOpen();

      opened = true;

      for ( Iterator iterator = listeners.iterator(); iterator.hasNext(); )
        ( (WindowListener)iterator.next() ).onOpen();
    }
    else if ( e.type == SWT.Close )
    {
      LOG.info( "[x] button clicked in " + DebugFlags.describe( this ) );

      // Before the first Show the event is left alone, and SWT closes the shell itself.
      if ( !opened )
        return;

      // Vetoes SWT's close so that onCloseRequest decides what happens.
      e.doit = false;
      onCloseRequest();
    }
    else if ( e.type == SWT.Dispose )
    {
      // The flags change before any callback, so isDisposed is already true inside onClosed and
      // the listeners.
      opened = false;
      disposed = true;

      // An exception from any step is logged and not rethrown, but it skips the steps after it;
      // for example, a failing lifecycle.onDispose skips onClosed and all listeners.
      try
      {
        DockActivation.removeShell( shell );
        LOG.info( "closed " + DebugFlags.describe( this ) );

        lifecycle.onDispose();

        onClosed();

        for ( Iterator iterator = listeners.iterator(); iterator.hasNext(); )
          ( (WindowListener)iterator.next() ).onClosed();
      }
      catch ( Exception ex )
      {
        LOG.error( "failed to dispose " + DebugFlags.describe( this ), ex );
      }
    }
    else if ( e.type == SWT.Activate )
    {
      LOG.debug( "activated " + DebugFlags.describe( this ) );

      // The cache reset returns a child to focus, if any; its activation is posted asynchronously
      // so this Activate event finishes first.
      Shell activatedChild = childTracker.resetCache();

      // this is a shell to be activated
      if ( activatedChild != null && activatedChild != shell )
      {
        LOG.warn( "set child active " + DebugFlags.describe( activatedChild ) );
        DisplayManager.asyncExec( activatedChild::setActive, activatedChild );
      }

      DockActivation.bringToFront( shell );

      for ( Iterator iterator = listeners.iterator(); iterator.hasNext(); )
        ( (WindowListener)iterator.next() ).onActivated();
    }
    else if ( e.type == SWT.Deactivate )
      pulseLifecycle();
  }

  protected final void disableTitleTranslation()
  {
    translateTitle = false;
  }

  private void pulseLifecycle()
  {
    lifecycle.onRefresh();
  }

  private void setIcons( Image... images )
  {
    // At least one image is required; macOS sets no shell icons.
    Assertions.assertTrue( images.length > 0 );

    if ( Platform2.isMacOs() )
      return;

    // Off the SWT thread the icons are skipped without error.
    if ( DisplayManager.isSwtThread() )
      shell.setImages( images );
  }

  /**
   * Returns the innermost non-disposed modal shell below the given shell, or the shell itself if it is modal.
   */
  @Nullable
  private Shell findModalShell( @NotNull Shell shell )
  {
    // Searches non-disposed children depth-first in order, so the first modal descendant found
    // wins over its ancestors.
    for ( Shell child : shell.getShells() )
    {
      if ( child.isDisposed() )
        continue;
      final Shell active = findModalShell( child );
      if ( active != null )
        return active;
    }

    // Either modal style bit makes the shell modal; a modeless shell yields null unless one of its
    // descendants is modal.
    if ( ( shell.getStyle() & ( SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL ) ) > 0 )
      return shell;

    return null;
  }
}
