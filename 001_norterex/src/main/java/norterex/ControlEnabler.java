/*
 * Temporarily disables every visible, enabled control under a root while leaving the focused
 * control and the composites containing it enabled, then re-enables the controls it disabled.
 * Disabled controls are recorded, so restoring does not touch controls that were already disabled
 * or hidden when disabling ran, nor their subtrees.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"rawtypes"})
final class ControlEnabler {
  private final Control root;
  private final List disabledControls;
  private boolean enabled;

  public ControlEnabler(@NotNull Control root) {
    disabledControls = new ArrayList<>();
    enabled = true;
    this.root = root;
  }

  public void setEnabled(boolean enabled) {
    // Repeated calls with the same state return early, which keeps disableControls from running
    // while the record is still filled.
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;
    if (enabled) {
      restoreControls();
    } else {
      disableControls();
    }
  }

  private void restoreControls() {
    for (Object controlObject : disabledControls) {
      Control control = (Control) controlObject;
      // Controls disposed while disabled are skipped, because SWT throws when a disposed widget is
      // used.
      if (control.isDisposed()) {
        continue;
      }
      control.setEnabled(true);
    }
    disabledControls.clear();
  }

  private void disableControls() {
    Assertions.assertTrue(disabledControls.isEmpty());
    if (root instanceof Composite) {
      Composite composite = (Composite) root;
      // Ancestors of the focused control were skipped by the search and stay enabled, as does the
      // focused control itself.
      findFocusedControl(composite);
    }
  }

  // Returns the focused control found in this subtree, or null. A composite whose subtree holds
  // the focus is left enabled. A composite without it first has its children disabled and is then
  // disabled itself.
  @Nullable
  private Control findFocusedControl(@NotNull Composite composite) {
    Control promoted = null;
    for (Control child : composite.getChildren()) {
      if (!child.isVisible() || !child.isEnabled()) {
        continue;
      }
      if (child instanceof Composite) {
        Control promotedChild = findFocusedControl((Composite) child);
        if (promotedChild != null) {
          Assertions.assertTrue(promoted == null);
          promoted = promotedChild;
          continue;
        }
      }
      if (child.isFocusControl()) {
        Assertions.assertTrue(promoted == null);
        promoted = child;
      } else {
        disableControl(child);
      }
    }
    return promoted;
  }

  private void disableControl(@NotNull Control control) {
    control.setEnabled(false);
    disabledControls.add(control);
  }
}
