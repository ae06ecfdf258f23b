package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog with heading, message and checked editors whose "Ok" button runs {@link #onOk()}.
 */
public abstract class BaseDialog2 extends ConfigurableDialog {

  protected BaseDialog2( int type,
                         @NotNull String windowId,
                         String heading,
                         String message,
                         @NotNull ShellScope scope )
  {
    super( type, windowId, heading, message, scope );
  }

  protected BaseDialog2( int type,
                         @NotNull String windowId,
                         String heading,
                         String message,
                         @Nullable Image icon,
                         @NotNull ShellScope scope )
  {
    super( type, windowId, heading, message, icon, scope );
  }

  /**
   * The superclass's Ok hook is sealed here and routed to onOk, so subclasses override onOk; its
   * default calls back into the superclass method.
   */
  @Override
  protected final void hasChildShells() {
    onOk();
  }

  /**
   * Called by the "Ok" button; closes the dialog with the return value 2. Subclasses may check
   * their input first and stay open.
   */
  protected void onOk() {
    super.hasChildShells();
  }

  /**
   * The scope for dialogs and messages opened from this dialog.
   */
  @NotNull
  protected final ShellScope getConflictHandler() {
    return getParentSource();
  }
}
