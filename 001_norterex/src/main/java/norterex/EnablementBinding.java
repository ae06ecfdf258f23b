/*
 * Ties the enabled state of dependent targets to one or more source fields. A subclass decides the
 * state in computeEnabled, and update pushes it to every Enablable together with the list of
 * controls that may take focus. The static bind methods build a binding over a check box or radio
 * fields and register it both as binding listener and through addListener3 on each source; the
 * constructor has already applied the initial state by then. When a focused target is disabled,
 * focus first moves to a qualifying button in the control list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EnablementBinding implements EditorListener, BindingListener {
  private static EnablementBinding current = null;

  /**
   * Controls of the source fields, used for visibility checks and, when there is exactly one, as
   * the focus fallback list.
   */
  private final List sources;
  private final List listeners;
  /**
   * Created on the first andEnabledFor; once set it replaces sources as the list handed to
   * targets.
   */
  private List extraControls;

  /**
   * Called from the base constructor, so subclass fields it reads must be assigned before super().
   */
  protected abstract boolean computeEnabled();

  public static Enablable createEnabler(Editor editor) {
    return createEnabler(editor, true);
  }

  public static Enablable createEnabler(Editor editor, boolean enabler) {
    return new EditorEnabler(editor, enabler, false);
  }

  /**
   * Same as {@link #createEnabler(Editor)}: the editor's label and control follow the binding.
   */
  public static Enablable createControlEnabler(Editor editor) {
    return createEnabler(editor);
  }

  /**
   * Adapter for a plain control: apply goes through applyEnabled, and visibility is the control's
   * own isVisible.
   */
  public static Enablable createControlEnabler(Control control) {
    return new Enablable() {
      @Override
      public void apply(boolean enabled, List controls) {
        applyEnabled(control, enabled, controls);
      }

      @Override
      public boolean isVisible() {
        return control.isVisible();
      }
    };
  }

  /**
   * The check box control is the single source, so it also serves as the focus fallback list;
   * registering as both listener kinds lets either kind of change rerun update.
   */
  public static EnablementBinding bind(CheckBoxField checkBox, Enablable... extra) {
    SourceEnablementBinding b = new SourceEnablementBinding(Collections.singletonList(checkBox.getControl()), extra, checkBox);
    checkBox.addBindingListener(b);
    checkBox.addListener3(b);
    return b;
  }

  /**
   * A single radio field takes the same path as a group of them.
   */
  public static EnablementBinding bindSource(RadioField source, Enablable... extra) {
    return bindList(Collections.singletonList(source), extra);
  }

  /**
   * Runs update(false) before returning, so targets match the source at once; Arrays.asList wraps
   * the ons array, so the target list has a fixed size.
   */
  EnablementBinding(@NotNull List sources, Enablable... ons) {
    super();
    if (sources == null) {
      $$$reportNull$$$0(4);
    }

    this.sources = sources;
    this.listeners = Arrays.asList(ons);
    this.update(false);
  }

  /**
   * Editor changes rerun update with isChange set, while changed passes false.
   */
  @Override
  public final void editorChanged(@NotNull Editor source) {
    if (source == null) {
      $$$reportNull$$$0(5);
    }

    this.update(true);
  }

  @Override
  public void changed() {
    this.update(false);
  }

  /**
   * Adds the editor's control to the focus fallback list passed to targets and returns this for
   * chaining.
   */
  @NotNull
  public EnablementBinding andEnabledFor(@NotNull Editor editor) {
    if (editor == null) {
      $$$reportNull$$$0(6);
    }

    return this.addControl(editor.getControl());
  }

  /**
   * Computes the state once and applies it to each target in order, all with the same control
   * list.
   */
  private void update(boolean isChange) {
    if (this.isCurrent()) {
      // intentionally prints nothing
      System.out.print("");
    }

    boolean isChecked = this.computeEnabled();
    List controls = this.activeControls();
    Iterator it = this.listeners.iterator();

    while (it.hasNext()) {
      Object action = it.next();
      ((Enablable) action).apply(isChecked, controls);
    }

    if (isChecked && isChange) {
      if (!this.anyControlVisible()) {
        return;
      }

      it = this.listeners.iterator();

      while (it.hasNext()) {
        Object action = it.next();
        if (((Enablable) action).isVisible()) {
          return;
        }
      }
    }

  }

  @NotNull
  private EnablementBinding addControl(@NotNull Control control) {
    if (control == null) {
      $$$reportNull$$$0(7);
    }

    // Lazily created; with exactly one source its control is copied in first so adding an extra
    // control does not drop it. Example: a check-box binding plus andEnabledFor(editor) gives
    // [checkBoxControl, editorControl], while a two-radio binding gives only [editorControl].
    if (this.extraControls == null) {
      this.extraControls = new ArrayList(2);
      if (this.sources.size() == 1) {
        this.extraControls.addAll(this.sources);
      }
    }

    this.extraControls.add(control);
    if (this == null) {
      $$$reportNull$$$0(8);
    }

    return this;
  }

  /**
   * With no extras, a single source is its own list; several sources yield an empty list, which
   * stops applyEnabled from moving focus.
   */
  private List activeControls() {
    if (this.extraControls != null) {
      return this.extraControls;
    } else {
      return (this.sources.size() == 1
          ? this.sources
          : Collections.emptyList());
    }
  }

  /**
   * True as soon as one source control passes isShowing; an empty source list gives false.
   */
  private boolean anyControlVisible() {
    Iterator it = this.sources.iterator();

    Control control;
    do {
      if (!it.hasNext()) {
        return false;
      }

      control = (Control) it.next();
    } while (!this.isShowing(control));

    return true;
  }

  /**
   * Walks up the parent chain: an invisible ancestor below the shell gives false, while reaching a
   * Shell or running out of parents gives true without checking that shell's own visibility.
   */
  private boolean isShowing(Control control) {
    while (control != null) {
      if (control instanceof Shell) {
        return true;
      }

      if (!control.getVisible()) {
        return false;
      }

      control = control.getParent();
    }

    return true;
  }

  private boolean isCurrent() {
    return current == this;
  }

  /**
   * Gathers each radio field's control as a source, builds one binding over all of them, then
   * registers it on every field so any selection change reevaluates the whole group.
   */
  private static EnablementBinding bindList(List sources, Enablable... ons) {
    List controls = new ArrayList();
    Iterator it = sources.iterator();

    while (it.hasNext()) {
      Object source = it.next();
      controls.add(((RadioField) source).getControl());
    }

    MultiSourceEnablementBinding result = new MultiSourceEnablementBinding(controls, ons, sources);
    Iterator bindIt = sources.iterator();

    while (bindIt.hasNext()) {
      Object source = bindIt.next();
      ((RadioField) source).addBindingListener(result);
      ((RadioField) source).addListener3(result);
    }

    return result;
  }

  /**
   * Does nothing when the control already has the requested state. When disabling the control that
   * holds focus, focus moves to the default button first so it is not left on a disabled widget;
   * with an empty control list the control is just disabled.
   */
  private static void applyEnabled(@NotNull Control focus, boolean enabled, @NotNull List controls) {
    if (focus == null) {
      $$$reportNull$$$0(9);
    }

    if (controls == null) {
      $$$reportNull$$$0(10);
    }

    DisplayManager.checkSwtThread();
    if (focus.isEnabled() != enabled) {
      if (!enabled && focus.isFocusControl() && !controls.isEmpty()) {
        focusDefault(controls);
        focus.setEnabled(false);
      } else {
        focus.setEnabled(enabled);
      }
    }
  }

  /**
   * Editor counterpart of applyEnabled; the visible flag makes the editor's visibility follow the
   * new enabled state too.
   */
  static void applyEnabledTo(@NotNull Editor editor, boolean enabled, boolean visible, @NotNull List controls) {
    if (editor == null) {
      $$$reportNull$$$0(13);
    }

    if (controls == null) {
      $$$reportNull$$$0(14);
    }

    DisplayManager.checkSwtThread();
    if (editor.isEnabled() != enabled) {
      if (!enabled && hasFocus(editor) && !controls.isEmpty()) {
        focusDefault(controls);
        setState(editor, false, visible);
      } else {
        setState(editor, enabled, visible);
      }

    }
  }

  /**
   * Leaves focus where it is when no button qualifies.
   */
  private static void focusDefault(@NotNull List controls) {
    if (controls == null) {
      $$$reportNull$$$0(17);
    }

    Control defaultButton = findDefaultButton(controls);
    if (defaultButton != null) {
      defaultButton.setFocus();
    }
  }

  /**
   * Returns the first control that is an enabled Button, fully visible per WidgetUtils, and whose
   * style has bit 16 set; null if none.
   */
  @Nullable
  private static Control findDefaultButton(@NotNull List controls) {
    if (controls == null) {
      $$$reportNull$$$0(18);
    }

    Iterator it = controls.iterator();

    while (it.hasNext()) {
      Object obj = it.next();
      Control control = (Control) obj;
      if (control.isEnabled() && control instanceof Button button) {
        if (WidgetUtils.isFullyVisible(control) && (button.getStyle() & 16) != 0) {
          return button;
        }
      }
    }

    return null;
  }

  /**
   * A RadioGroup has no single control (its getControl throws), so its option buttons are compared
   * with the focus control directly; for other editors the focus control and its ancestors are
   * searched for the editor's control.
   */
  private static boolean hasFocus(Editor editor) {
    Control focus = Display.getCurrent().getFocusControl();
    if (editor instanceof RadioGroup) {
      Iterator it = ((RadioGroup) editor).getOptionControls().iterator();

      Control control;
      do {
        if (!it.hasNext()) {
          return false;
        }

        control = (Control) it.next();
      } while (control != focus);

      return true;
    } else {
      Control parent = editor.getControl();

      while (focus != null) {
        if (parent == focus) {
          return true;
        }

        focus = focus.getParent();
      }

      return false;
    }
  }

  /**
   * When visible is set, visibility tracks enabled, so disabling also hides the editor.
   */
  private static void setState(Editor editor, boolean enabled, boolean visible) {
    editor.setEnabled2(enabled);
    if (visible) {
      editor.setVisible2(enabled);
    }

  }

  /**
   * Throws IllegalStateException for guard 8, a null return, and IllegalArgumentException
   * otherwise, the message naming the parameter position picked by the guard index.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String message;
    switch (guardIndex) {
      case 8:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }
    Object[] newArgs;
    switch (guardIndex) {
      case 8:
        newArgs = new Object[0];
        break;
      default:
        newArgs = new Object[1];
    }

    Object[] args = newArgs;
    switch (guardIndex) {
      case 8:
        break;
      case 1:
      case 3:
      case 10:
      case 12:
        args[0] = "2";
        break;
      case 14:
      case 16:
        args[0] = "3";
        break;
      default:
        args[0] = "0";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (guardIndex) {
      case 8:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
