/*
 * Keeps a set of SWT radio buttons mutually exclusive by hand, because addButton requires the
 * parent to carry NO_RADIO_GROUP, which turns off native grouping. Every added button shares one
 * listener. A selection event, or a focus-in on macOS before 10.16, routes to select. select walks
 * all buttons through updateSelection and runs the change runnables once if any button changed.
 * The first button added becomes the selected one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class ButtonGroup
{
  private final List buttons = new ArrayList();
  private final List changeListeners = new ArrayList();
  /**
   * A single listener instance serves all buttons and dispatches on the event type.
   */
  private final Listener selectionListener = event -> {
    if (event.type == SWT.Selection)
    {
      this.onButtonEvent(event);
    }
    else if (event.type == SWT.FocusIn)
    {
      this.onButtonFocusIn(event);
    }
  };

  public void select(@NotNull Button button)
  {
    // Precondition: the button must already have been added through addButton.
    Assertions.assertTrue(this.buttons.contains(button));
    boolean selectionChanged = false;

    for (Button candidate : (List<Button>) this.buttons)
    {
      // There is no early break, so every other button is cleared even after the target is set.
      if (this.updateSelection(candidate, candidate == button))
      {
        selectionChanged = true;
      }
    }

    if (selectionChanged)
    {
      this.notifyChanged();
    }

  }

  public void addButton(@NotNull Button button)
  {
    Assertions.assertTrue((button.getStyle() & SWT.RADIO) != 0);
    Assertions.assertTrue((button.getParent().getStyle() & SWT.NO_RADIO_GROUP) != 0);
    // The first button is set and later ones cleared, so the group starts with exactly one
    // selected; no change notification fires here.
    this.updateSelection(button, this.buttons.isEmpty());
    this.buttons.add(button);
    button.addListener(SWT.Selection, this.selectionListener);
    // On older macOS, receiving focus also selects the button.
    if (Platform2.isMacOs() && !Platform2.isMacOs1016OrLater())
    {
      button.addListener(SWT.FocusIn, this.selectionListener);
    }

  }

  public void addChangeListener(@NotNull Runnable listener)
  {
    // Registering the same runnable twice fails the assertion.
    Assertions.assertTrue(!this.changeListeners.contains(listener));
    this.changeListeners.add(listener);
  }

  private void onButtonEvent(@NotNull Event event)
  {
    if (event.widget instanceof Button button)
    {
      this.select(button);
      // On macOS, focus is moved to the clicked button explicitly when it does not already have
      // it.
      if (Platform2.isMacOs() && !button.isFocusControl())
      {
        button.setFocus();
      }

    }
  }

  private void onButtonFocusIn(@NotNull Event event)
  {
    if (event.widget instanceof Button button)
    {
      this.select(button);
    }
  }

  private void notifyChanged()
  {
    for (Runnable runnable : (List<Runnable>) this.changeListeners)
    {
      runnable.run();
    }

  }

  /**
   * Returns true only when the widget state or the "miratra.selection" marker actually changed;
   * listeners fire only then.
   */
  private boolean updateSelection(Button button, boolean selected)
  {
    Object oldValue = button.getData("miratra.selection");
    // Both the widget state and the stored marker must match; a button whose marker was never set
    // (null) is rewritten even if the widget already shows the right state.
    if (button.getSelection() == selected && Boolean.valueOf(selected).equals(oldValue))
    {
      return false;
    }
    else
    {
      button.setData("miratra.selection", Boolean.valueOf(selected));
      button.setSelection(selected);
      return true;
    }
  }
}
