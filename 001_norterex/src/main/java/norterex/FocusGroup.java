package norterex;

import static norterex.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 焦点组。
 *
 * Tracks which registered group of controls has the focus and notifies listeners when it changes.
 */
public final class FocusGroup {

  /** Logger. */
  private static final Logger2 LOG = Log.getLogger("q.multicontrol.focus");

  /** Data key for setting panel subid. */
  private static final String PANEL_SUBID_DATA = "focus.subid";

  /**
   * Registered listeners.
   *
   * 注册的监听器
   */
  private final List listeners = new ArrayList();

  /**
   * Registered items.
   *
   * 注册的对象
   */
  private final Set registered = new HashSet();

  /** Currently focused item. */
  private FocusTarget focused;

  /** Currently focused subId. */
  private String focusedSubId;

  /** Marks control as associated with give {@code subId}. */
  public static void setFocusSubId(@NotNull Control control, @NotNull String subId) {
    control.setData(PANEL_SUBID_DATA, subId);
  }

  /**
   * Registers a group of controls under the given sub-id.
   *
   * @param panel notified when the group becomes active or inactive
   * @param subId subid
   * @param primary primary controls
   * @param secondary secondary controls
   */
  public void register(@NotNull Selectable panel, @NotNull String subId, @NotNull Set primary, @NotNull Set secondary) {
    // Sanity check
    FocusTarget controls = new FocusTarget(subId, primary, secondary);
    // Registering the same target twice is not allowed.
    assertTrue(!this.registered.contains(controls));

    attachListeners(controls, controls.primaryControls);
    attachListeners(controls, controls.secondaryControls);

    // The first registered group that already holds the focus becomes focused without any event.
    if (focused == null) {
      if (controls.hasFocus())
        focused = controls;
    }

    // When the active group changes, update selection of the panel.
    listeners.add(0, (Runnable) () -> {
      // Deselect if this group is not active
      if (Objects.equals(getActiveSubId(), subId))
        return;
      panel.setSelected(false);
    });
    listeners.add((Runnable) () -> {
      // Select if this group is active
      if (!Objects.equals(getActiveSubId(), subId))
        return;
      panel.setSelected(true);
    });
    /**
     * 用来标志该页是否是当前活动页
     */
    panel.setSelected(subId.equals(getActiveSubId()));
  }

  /**
   * Currently active subcomponent.
   *
   * 返回活动的组件的子Id
   *
   * @return active subid, or {@code null} if none is enabled
   */
  @Nullable
  public String getActiveSubId() {
    if (focused == null)
      return null;

    // If no control of the focused group is enabled, there is no active group
    if (!focused.isAnyEnabled())
      return null;//disabled

    return focused.name;
  }

  /**
   * Last active subcomponent.
   *
   * @return subid, or {@code null}
   */
  @Nullable
  public String getLastSubId() {
    return focusedSubId;
  }

  /**
   * Adds change listener that will be invoked on sub-panel change.
   *
   * 添加子控件改变时调用的监听器。
   *
   * @param listener listener.
   */
  public void addListener(@NotNull Runnable listener) {
    listeners.add(listener);
  }

  /** Attaches focus listeners. */
  private void attachListeners(FocusTarget target, Set owners) {
    Listener handler = event -> {
      if (event.type == SWT.FocusIn) {
        if (LOG.isDebugEnabled())
          LOG.debug("Component " + target + " gained focus");
        onFocusChanged(target, event.widget);
      } else if (event.type == SWT.FocusOut) {
        if (LOG.isDebugEnabled())
          LOG.debug("Component " + target + " lost focus");
        // Focus out also counts as a change, so the losing widget's sub-id is recorded as well.
        onFocusChanged(target, event.widget);
      }
    };
    for (Object child : owners) {
      Control owner = (Control) child;
      owner.addListener(SWT.FocusIn, handler);
      owner.addListener(SWT.FocusOut, handler);
    }
  }

  /** Handles focus changed. */
  private void onFocusChanged(FocusTarget target, Widget widget) {
    // Sub-id stored on the widget, if any
    String subId = (String) widget.getData(PANEL_SUBID_DATA);
    // If the focused group or sub-id changed, remember them and notify listeners.
    if (focused == target && Objects.equals(focusedSubId, subId))
      return;
    focused = target;
    focusedSubId = subId;

    // Notify listeners
    for (Object child : listeners) {
      Runnable listener = (Runnable) child;
      listener.run();
    }
  }
}
