/*
 * Editor made of radio buttons, each paired with a value in a RadioOption, plus an optional label.
 * The buttons share one ButtonGroup: when a button becomes selected, the group records that
 * option's value and fires a change, while select and setSelectedValue find the option through the
 * Equivalence and select its button. Each button is enabled only when both its option flag and the
 * group are enabled. The group has no single control, so getControl throws and callers use
 * getOptionControls instead.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RadioGroup extends Editor {
  /**
   * Applies the combined option-and-group state to each button.
   */
  private final EnablementGroup enabler = new EnablementGroup();
  private final List options = new ArrayList();
  /**
   * Shared by every button; each button's change listener is registered here.
   */
  private final ButtonGroup selectionHandler = new ButtonGroup();
  /**
   * Matches values in findOption; IDENTITY by default.
   */
  private final Equivalence equalityChecker;
  protected final Label label;
  private final Composite composite;
  /**
   * Starts as the first added option's value.
   */
  private Object selectedValue;

  public RadioGroup(@Nullable String label, @NotNull Composite parent) {
    this(label, Equivalence.IDENTITY, parent);
  }

  public RadioGroup(@Nullable String label, @NotNull Equivalence equalityChecker, @NotNull Composite parent) {
    super();
    DisplayManager.checkSwtThread();
    this.equalityChecker = equalityChecker;
    this.composite = parent;
    this.label = label != null
        ? LabelFactory.createEditorLabel(label, this, parent, this.hasLabel())
        : null;
  }

  @Override
  @NotNull
  public final Control getHeaderControl() {
    // With a null label the group has no header control and this throws IllegalStateException.
    Label result = this.label;
    if (result == null) {
      $$$reportNull$$$0(3);
    }

    return result;
  }

  /**
   * Reads only the first option, so it needs at least one; on an empty group getFirst throws
   * NoSuchElementException.
   */
  @Override
  public boolean isControlVisible() {
    return ((RadioOption) this.options.getFirst()).getButton().getVisible();
  }

  @Override
  public boolean isVisible2() {
    return ((RadioOption) this.options.getFirst()).getButton().isVisible();
  }

  /**
   * Shows or hides the label and every button together.
   */
  @Override
  public void setVisible2(boolean visible) {
    if (this.label != null) {
      this.label.setVisible(visible);
    }

    Iterator it = this.options.iterator();

    while (it.hasNext()) {
      RadioOption option = (RadioOption) it.next();
      option.button.setVisible(visible);
    }

  }

  @Override
  @NotNull
  public final Control getControl() {
    throw new UnsupportedOperationException();
  }

  /**
   * Example: with the group disabled and an option enabled, the button is off; enabling the group
   * turns it back on, while an option disabled through setOptionEnabled stays off.
   */
  @Override
  protected void onEnabledChanged() {
    boolean conEnabled = this.isEnabled();
    if (this.label != null) {
      this.label.setEnabled(conEnabled);
    }

    Iterator it = this.options.iterator();

    while (it.hasNext()) {
      RadioOption option = (RadioOption) it.next();
      this.enabler.setControlEnabled(option.getButton(), option.isEnabled() && conEnabled);
    }

  }

  /**
   * True only when the display's focus control is one of the option buttons.
   */
  @Override
  protected boolean handleFocus() {
    return this.getOptionControls().contains(this.composite.getDisplay().getFocusControl());
  }

  /**
   * Leaves focus alone when an option already has it; otherwise restores it to the selected
   * button.
   */
  @Override
  public void focus() {
    if (!this.handleFocus()) {
      Button button = this.getSelectedButton();
      WidgetUtils.restoreFocus(button != null ? button : this.getControl());
    }

  }

  /**
   * Registers each option button with the assigner; the label is added separately by attachTo.
   */
  public void applyTo(@NotNull MnemonicAssigner assigner) {
    if (assigner == null) {
      $$$reportNull$$$0(4);
    }

    Iterator it = this.options.iterator();

    while (it.hasNext()) {
      RadioOption option = (RadioOption) it.next();
      assigner.addButton(option.getButton());
    }

  }

  protected boolean hasLabel() {
    return true;
  }

  public Object getSelectedValue() {
    return this.selectedValue;
  }

  /**
   * Throws IllegalArgumentException for a value no option matches. The caller's object, not the
   * option's stored value, becomes the selection.
   */
  public void select(Object value) {
    this.selectButton(this.findOption(value).getButton(), value);
  }

  /**
   * Adds an option labelled by the value's name.
   */
  public void addNamedOption(Named value) {
    this.addOption(value.getName(), value);
  }

  public boolean isOptionEnabled(Object value) {
    return this.findOption(value).isEnabled();
  }

  /**
   * Stores the option's own flag, then applies it together with the group's state, so the button
   * is enabled only if both are.
   */
  public void setOptionEnabled(Object value, boolean enabled) {
    RadioOption option = this.findOption(value);
    option.setEnabled(enabled);
    this.enabler.setControlEnabled(option.getButton(), option.isEnabled() && this.isEnabled());
  }

  /**
   * Each button adds its own listener to the shared handler, so one selection change runs every
   * listener, and only the one whose button is now selected acts.
   */
  public void addOption(String s, @Nullable Object value) {
    Button button = WidgetFactory.createRadioButton(s, this.selectionHandler, this.composite);
    this.bind(this, button);
    this.selectionHandler.addChangeListener(() -> {
      if (button.getSelection()) {
        this.onSelected(button);
      }

    });
    if (this.options.isEmpty()) {
      // the first option starts out selected
      Assertions.assertTrue(button.getSelection());
      this.selectedValue = value;
    }

    this.options.add(new RadioOption(button, value));
  }

  /**
   * Builds a new list on each call, in the order options were added.
   */
  public List getOptionControls() {
    List result = new ArrayList();
    Iterator it = this.options.iterator();

    while (it.hasNext()) {
      RadioOption option = (RadioOption) it.next();
      result.add(option.button);
    }

    return result;
  }

  @Nullable
  private Button getSelectedButton() {
    Iterator it = this.options.iterator();

    while (it.hasNext()) {
      RadioOption option = (RadioOption) it.next();
      Button button = option.getButton();
      if (button.getSelection()) {
        return button;
      }
    }

    return null;
  }

  /**
   * The first option the equality checker matches wins, so duplicate values resolve to the
   * earliest option.
   */
  private RadioOption findOption(Object value) {
    Iterator it = this.options.iterator();

    RadioOption option;
    do {
      if (!it.hasNext()) {
        throw new IllegalArgumentException("Invalid value " + value);
      }

      option = (RadioOption) it.next();
    } while (!this.equalityChecker.areEqual(option.getValue(), value));

    return option;
  }

  /**
   * Maps the button back to its value; a button not in the list changes nothing.
   */
  private void onSelected(Button button) {
    Iterator it = this.options.iterator();

    while (it.hasNext()) {
      RadioOption option = (RadioOption) it.next();
      if (option.getButton() == button) {
        this.selectedValue = option.getValue();
        this.fireChanged();
        return;
      }
    }

  }

  /**
   * Fires only when the value differs by reference, not by the equality checker. Example: with a
   * non-identity checker, selecting an equal but distinct object replaces selectedValue and still
   * fires.
   */
  private void selectButton(Button button, Object value) {
    this.selectionHandler.select(button);
    if (this.selectedValue != value) {
      this.selectedValue = value;
      this.fireChanged();
    }

  }

  /**
   * Guard 3, a null header label, throws IllegalStateException; the others throw
   * IllegalArgumentException naming a parameter position.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String message;
    switch (guardIndex) {
      case 3:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }
    Object[] newArgs;
    switch (guardIndex) {
      case 3:
        newArgs = new Object[0];
        break;
      default:
        newArgs = new Object[1];
    }

    Object[] args = newArgs;
    switch (guardIndex) {
      case 2:
        args[0] = "2";
        break;
      case 3:
        break;
      case 4:
      case 5:
        args[0] = "0";
        break;
      default:
        args[0] = "1";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (guardIndex) {
      case 3:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }

  /**
   * Registers the group's label and every option for mnemonics.
   */
  @Override
  public void attachTo(@NotNull MnemonicAssigner assigner) {
    if (this.label != null) {
      assigner.addLabel(this.label);
    }
    this.applyTo(assigner);
  }

  /**
   * Adds an option labelled with the value's text.
   */
  public void addItem(@NotNull Object value) {
    // Uses toString as the button text, so a null value throws NullPointerException.
    this.addOption(value.toString(), value);
  }

  public void setSelectedValue(Object value) {
    this.select(value);
  }
}
