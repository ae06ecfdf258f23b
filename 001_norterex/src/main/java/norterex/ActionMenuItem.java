/*
 * Keeps an SWT menu item in step with an Action. attach registers a listener whose constructor
 * copies the action's enabled state, selection, text, accelerator and optional image onto the
 * item, and propertyChanged then mirrors each later change by property name. When a change arrives
 * after the item is disposed, the listener removes itself from the action instead of updating.
 * Item text is rebuilt through MnemonicText and ButtonFactory.formatText from the action's text
 * and the keystroke's display text.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

final class ActionMenuItem implements PropertyListener {
  private static final Logger2 log = Log.getLogger("q.actions");

  private final MenuItem menuItem;
  private final Action action;
  private final boolean withImage;

  public static void attach(@NotNull final MenuItem menuItem, @NotNull final Action action, final boolean withImage) {
    action.addPropertyListener(new ActionMenuItem(menuItem, action, withImage));
  }

  private ActionMenuItem(@NotNull final MenuItem menuItem, @NotNull final Action action, final boolean withImage) {
    this.menuItem = menuItem;
    this.action = action;
    this.withImage = withImage;

    menuItem.setEnabled(action.isEnabled());

    // Selection is copied only for selectable actions; switching selectability later throws in
    // propertyChanged.
    if (action.isSelectable()) {
      menuItem.setSelection(action.isSelected());
    }

    final String name = action.getText();
    final String tooltip = action.getToolTipText();

    updateAccelerator();
    updateImage();

    // Debug builds log an error when name and tooltip are equal (two nulls included) or when a
    // non-empty tooltip lacks a final period.
    if (!DebugFlags.isRelease()) {
      if (Objects.equals(name, tooltip)) {
        ActionMenuItem.log.error("action '" + DebugFlags.describe(action) + "': same name and tooltip ('" + name + "')");
      }
      else if (tooltip != null && !tooltip.isEmpty() && !tooltip.endsWith(".")) {
        ActionMenuItem.log.error("tooltip for '" + DebugFlags.describe(action) + "' ('" + tooltip + "') does not end with period");
      }
    }
  }

  @Override
  public void propertyChanged(@NotNull final String name) {
    if (menuItem.isDisposed()) {
      action.removePropertyListener(this);
      return;
    }
    if (name.equals("Keystroke")) {
      updateAccelerator();
    }
    else if (name.equals("Enabled")) {
      menuItem.setEnabled(action.isEnabled());
    }
    else if (name.equals("Name")) {
      // A name change rewrites the text but leaves the installed accelerator as it is.
      updateTextAndAccelerator();
    }
    else if (name.equals("icon")) {
      updateImage();
    }
    else if (name.equals("Selected")) {
      final boolean selected = action.isSelected();
      menuItem.setSelection(selected);
    }
    else if (name.equals("Selectable")) {
      throw new BugException("The Selectable option must not be switched after having created components from the action!");
    }
  }

  private void updateImage() {
    if (!withImage) {
      return;
    }
    menuItem.setImage(action.getImage());
  }

  private void updateAccelerator() {
    // The text is rebuilt first, so label and accelerator come from the same keystroke.
    final int keyCode = updateTextAndAccelerator();
    AcceleratorHandler.setAccelerator(menuItem, keyCode);
  }

  private int updateTextAndAccelerator() {
    final ControlLayout keyStroke = action.getKeyStroke();
    final int keyCode;
    if (keyStroke != null) {
      keyCode = keyStroke.getModifiers() | keyStroke.getKeyCode();
    }
    else {
      // 0 stands for "no keystroke" and also empties the tooltip part below.
      keyCode = 0;
    }

    try {
      final MnemonicText menuText = new MnemonicText();
      // Starts from the item's current label, then replaces its text and tooltip parts.
      menuText.parseLabel(menuItem.getText());
      menuText.setText(StringUtils.nullToEmpty(action.getText()));
      // The keystroke's display text fills the tooltip part, which is empty when there is no
      // keystroke.
      menuText.setTooltip(keyCode != 0 ? keyStroke.getDisplayText() : "");
      menuItem.setText(ButtonFactory.formatText(menuText.getLabel(), ComponentKind.menuItem, action, menuItem.getParent().getShell()));
      return keyCode;
    }
    catch (final BugException e) {
      // Re-thrown with the keystroke's string form as context, which is "null" when there is none.
      throw new BugException("" + keyStroke, e);
    }
  }
}
