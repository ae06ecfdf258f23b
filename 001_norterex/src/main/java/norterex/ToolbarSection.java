/*
 * Base for one toolbar section owned by a PanelSwitcher. Subclasses build controls on composite,
 * then measure and place them with the shared cursor fields. Buttons are placed right to left from
 * maxX and other controls left to right from currentX, so the free space shrinks from both ends.
 * Each button wraps its action in an ActionButtonModel that calls the owner's onChange before the
 * action runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolbarSection {

  private final List buttons = new ArrayList();
  Composite composite;
  PanelSwitcher owner;

  int height;
  /**
   * Holds the running maximum of the button heights seen by measureButtonHeight. layoutButton
   * gives every button this height, so the measuring must happen before the layout.
   */
  private int buttonHeight;
  boolean enabled;
  int currentX;
  int maxX;
  int gap;
  int margin;

  protected abstract void initComposite(@NotNull Composite parent);

  protected abstract boolean updateEnabled(boolean sectionEnabled);

  protected abstract Point measureSize();

  protected abstract void refresh();

  protected ToolbarSection() {}

  protected final void relayout() {
    owner.updateSelection();
  }

  protected final StyledText createTextField() {
    StyledText text = WidgetFactory.createStyledText(composite, 524300);
    text.setBackground(composite.getBackground());
    ThemeUtils.setSkinClass("inherit", text);
    text.addListener(15, e -> owner.onChange.run());
    return text;
  }

  @NotNull
  protected final Button createButton(Action action) {
    return createButton(action, null);
  }

  /**
   * The model is kept in buttons so that updateButtons can later remove its listener from the
   * action.
   */
  @NotNull
  protected final Button createButton(Action action, @Nullable String label) {
    ActionButtonModel model = new ActionButtonModel(action, owner.onChange, label);
    buttons.add(model);
    Button button = ButtonFactory.create(model, composite);
    if (button == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return button;
    }
  }

  protected final Point measureControl(Control control, boolean leadingGap) {
    Point size = Sizes.measure(control, enabled);
    if (leadingGap) {
      size = new Point(size.x + gap, size.y);
    }

    return size;
  }

  protected final Point measureButton(@Nullable Button button) {
    return button == null ? new Point(0, 0) : measureButtonHeight(button, true);
  }

  /**
   * Returns a zero size for a null button or when constrainHeight is false. Otherwise the width
   * returned already includes gap.
   */
  protected final Point measureButtonHeight(@Nullable Button button, boolean constrainHeight) {
    if (constrainHeight && button != null) {
      Point size = buttonSize(button);
      buttonHeight = Math.max(buttonHeight, size.y);
      return size;
    } else {
      return new Point(0, 0);
    }
  }

  /**
   * Places the button at the right end of the free space, then moves maxX left by its width plus
   * margin. For example, height 30 and buttonHeight 22 give y = 4. Null or hidden buttons take no
   * space.
   */
  protected final void layoutButton(@Nullable Button button) {
    if (button == null || !button.getVisible()) {
      return;
    }

    Point size = buttonSize(button);
    int y = (height - buttonHeight) / 2;
    maxX -= size.x;
    Sizes.place(maxX, y, size.x, buttonHeight, button);
    maxX -= margin;
  }

  /**
   * The width is clipped to the space left. For example, currentX 100, maxX 250 and margin 4 with
   * a leading gap leave 154 for a 200-wide control. If less than half the control's height would
   * remain, the control gets zero width and currentX stays where it is. A clipped button is
   * left-aligned and, unless it has its own tooltip, shows its label as the tooltip; once it fits
   * again, it is centered and that tooltip is cleared.
   */
  protected final void layoutControl(Control control, boolean leadingGap) {
    int gapSize = leadingGap ? margin : 0;
    Point size = Sizes.measure(control, enabled);
    Margins margins = Sizes.marginsOf(control);
    
    int y = (height - size.y) / 2;
    int width = Math.min(size.x, maxX - currentX + gapSize);
    
    if (width < size.y/2) {
      Sizes.place(currentX - margins.top, y, 0, size.y, control);
    } else {
      if (width < size.x) {
        if (control instanceof Button button) {
          button.setAlignment(SWT.LEFT);
        }
      } else if (control instanceof Button button && button.getAlignment() != SWT.CENTER) {
        button.setAlignment(SWT.CENTER);
      }

      if (control instanceof Button button) {
        String label = button.getText();
        String tooltip = button.getToolTipText();
        if (tooltip == null || tooltip.equals(label)) {
          button.setToolTipText(width < size.x ? label : null);
        }
      }

      Sizes.place(currentX - margins.top, y, width, size.y, control);
      currentX += width + gapSize - margins.top - margins.bottom;
    }
  }

  @NotNull
  private Point buttonSize(Button button) {
    Point size = Sizes.measure(button, enabled);
    size.x += gap;
    if (size == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return size;
    }
  }

  /**
   * Only removes each model's listener from its action; the models stay in the list.
   */
  final void updateButtons() {
    for (Iterator i = buttons.iterator(); i.hasNext();) {
      ActionButtonModel model = (ActionButtonModel)i.next();
      model.detachListener();
    }
  }
}
