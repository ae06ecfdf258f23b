/*
 * Tracks the display's shells to find where new dialogs should attach, and runs registered
 * callbacks before a dialog shows. One root scope is returned by all three scope getters, while
 * scopeFor wraps a single dialog shell in a child scope and hooks its close event. Scopes ask
 * findActiveShell, and child scopes also ask findModalParent; both walk the SWT shell tree
 * recursively. The active flag follows the display's active-shell listener and is read only on the
 * SWT thread.
 */
package norterex;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShellManager {

  private final Map shells;
  private final List callbacks;
  private final ShellScope rootScope;
  private final Listener shellDisposeListener;
  private boolean active;

  /**
   * Activates the shell of the given scope, if there is one.
   *
   * @param scope the scope of the shell that should be active
   *
   * @see ShellScope#getShell()
   */
  public static void activate( @NotNull ShellScope scope ) {
    Shell shell = scope.getShell();
    if( shell != null ) {
      shell.setActive();
    }
  }

  public ShellManager() {
    this.shells = new HashMap<>();
    this.callbacks = new LinkedList<>();
    this.rootScope = new RootShellScope( this );
    // Fires on SWT.Close of each shell passed to scopeFor and drops that shell from the map.
    this.shellDisposeListener = finalEvent -> {
      Shell shell = Assertions.requireNotNull( (Shell)finalEvent.widget );
      shells.remove( shell );
    };
    DisplayManager.addActiveShellListener( ( previous, current ) -> {
      // True while the display reports any active shell; a null current means none.
      active = current != null;
    } );
  }

  public ShellScope getRootScope() {
    return rootScope;
  }

  /** Same as {@link #getRootScope()}. */
  public ShellScope getShellScope() {
    return rootScope;
  }

  /** Same as {@link #getRootScope()}. */
  public ShellScope createScope() {
    return rootScope;
  }

  /** Same as {@link #notifyCallbacks()}: runs the registered callbacks before a dialog shows. */
  public void refresh() {
    notifyCallbacks();
  }

  public synchronized ShellScope scopeFor( @NotNull Shell dialogShell ) {
    Assertions.assertTrue( !shells.containsKey( dialogShell ) );
    dialogShell.addListener( SWT.Close, shellDisposeListener );
    return new ChildShellScope( this, dialogShell );
  }

  public void notifyCallbacks() {
    DialogShowCallback[] callbacksToNotify;
    // The list is copied under the lock and the callbacks run after it is released, so callback
    // code never executes while this monitor is held.
    synchronized( this ) {
      if( callbacks.isEmpty() ) {
        return;
      }
      callbacksToNotify = (DialogShowCallback[])callbacks.toArray( new DialogShowCallback[ 0 ] );
    }
    for( DialogShowCallback callback : callbacksToNotify ) {
      callback.run();
    }
  }

  public boolean isActive() {
    DisplayManager.checkSwtThread();
    return active;
  }

  //////////////////
  // Interface to other classes

  @Nullable
  final Shell findActiveShell() {
    return findShell( null );
  }

  @Nullable
  private Shell findShell( @Nullable Shell parent ) {
    // Depth-first search that returns the first application-modal shell with no child shells,
    // skipping disposed or disposing shells. For example, main shell M with one application-modal
    // dialog D that has no children gives D, while a non-modal D gives null.
    Shell[] shellsToCheck = parent != null
                            ? parent.getShells()
                            : Display.getCurrent().getShells();
    if( shellsToCheck.length == 0 ) {
      if( parent != null && ( parent.getStyle() & SWT.APPLICATION_MODAL ) != 0 ) {
        return parent;
      }
      return null;
    }
    for( Shell shell : shellsToCheck ) {
      if( !shell.isDisposed() && !BaseDialog.isDisposing( shell ) ) {
        Shell dialog = findShell( shell );
        if( dialog != null ) {
          return dialog;
        }
      }
    }
    return null;
  }

  @Nullable
  final Shell findModalParent( @NotNull Shell parent ) {
    // Returns the deepest primary- or application-modal descendant, reached through the first
    // modal child at each level, or null if the parent is disposed or has no such child.
    Shell result = null;
    if( !parent.isDisposed() ) {
      Shell[] parentDialogs = parent.getShells();
      for( Shell parentDialog : parentDialogs ) {
        Assertions.assertTrue( !parentDialog.isDisposed() );
        if( !BaseDialog.isDisposing( parentDialog ) ) {
          int mask = SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL;
          if( ( parentDialog.getStyle() & mask ) != 0 ) {
            Shell modal = findModalParent( parentDialog );
            result = modal != null ? modal : parentDialog;
            break;
          }
        }
      }
    }
    return result;
  }

}
