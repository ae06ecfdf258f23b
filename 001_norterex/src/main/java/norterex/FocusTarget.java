package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Named group of controls tracked by {@link FocusGroup}.
 */
final class FocusTarget {

  /** Target name. */
  final String name;

  /** Primary components. */
  final Set primaryControls;

  /** Secondary components. */
  final Set secondaryControls;

  /**
   * Creates new object.
   *
   * @param name name (also returned by {@link #toString()})
   * @param top primary components
   * @param others secondary components
   */
  FocusTarget(@NotNull String name, @NotNull Set top, @NotNull Set others) {
    // Defensive copies: later changes to the caller's sets do not affect this target.
    this.primaryControls  = Collections.unmodifiableSet(new HashSet(top));
    this.secondaryControls = Collections.unmodifiableSet(new HashSet(others));
    this.name = name;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return name;
  }

  /**
   * 是否有启用的控件获得焦点
   *
   * @return {@code true} if an enabled control has the focus
   */
  final boolean hasFocus() {
    for (Object item : this.primaryControls) {
      Control control = (Control) item;
      // Only an enabled control that holds the focus counts; primary controls are checked before
      // secondary ones.
      if (control.isEnabled() && control.isFocusControl())
        return true;
    }

    for (Object item : this.secondaryControls) {
      Control control = (Control) item;
      if (control.isEnabled() && control.isFocusControl())
        return true;
    }

    return false;
  }

  /**
   * 确定是否有启用的控件.
   *
   * @return 如果有启用的控件为真{@code true}
   */
  // 核心逻辑，判断控件是否可激活或禁用
  final boolean isAnyEnabled() {
    for (Object item : primaryControls) {
      if (isControlEnabled((Control) item))
        return true;
    }
    for (Object item : secondaryControls) {
      if (isControlEnabled((Control) item))
        return true;
    }

    return false;
  }

  /**
   * 如果启用了该控件器，包括其父级（直到窗口为止），则返回{@code true}。
   */
  private boolean isControlEnabled(Control control) {
    // When isEnabled fails, the parent walk below checks whether only something above the shell is
    // disabled.
    if (control.isEnabled())               // True if and only if all ancestors of this control are enabled
      return true;

    // Walk up the parents until the first disabled one or a shell
    for (; control != null; control = control.getParent()) {
      // Reaching a shell with every control on the way enabled counts as enabled, whatever lies
      // above the shell.
      if (control instanceof Shell)        // Stop at shells
        return true;
      if (!control.getEnabled())           // Use SWT's #getEnabled() method.
        return false;
    }
    // Reached only when the walk runs out of parents without finding a shell.
    return false;
  }
}
