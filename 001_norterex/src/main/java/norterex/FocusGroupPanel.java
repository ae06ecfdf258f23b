package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** Form item registered with a {@link FocusGroup}. */
public abstract class FocusGroupPanel extends FormItem {

  private final FocusGroup focusGroup;

  /**
   * Creates the form item.
   *
   * @param id ID
   * @param label label
   * @param focusGroup focus group to register with
   */
  protected FocusGroupPanel(@NotNull String id, @NotNull String label, @NotNull FocusGroup focusGroup) {
    super(id, label);
    this.focusGroup = focusGroup;
  }

  @Override
  protected void onCreated() {
    super.onCreated();
    // Registration happens after super.onCreated so that getControls returns the controls already
    // created.
    focusGroup.register(this::setEnabled, getName(), getControls(), getExtraControls());
  }

  @Override
  protected void configureControl(Control control) {
    Set irregulars = getControls();
    // With exactly one primary control, focusing it replaces the default configuration; if the
    // focus fails, the default is used.
    if (irregulars.size() == 1) {
      if (((Control) irregulars.iterator().next()).setFocus()) {
        return;
      }
    }

    super.configureControl(control);
  }

  /**
   * Returns secondary controls registered with the focus group.
   *
   * @return others
   */
  protected Set getExtraControls() {
    // Empty by default; subclasses override it to add controls that also count as focus for this
    // group.
    return Collections.emptySet();
  }

  /**
   * Returns the primary controls of this form item.
   *
   * 返回该表单项的主控件。
   *
   * @return controls
   */
  protected abstract Set getControls();
}
