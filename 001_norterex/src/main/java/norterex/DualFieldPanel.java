/*
 * Wires the command bindings and toolbar controls for a two-sided blame view. The open command is
 * bound only when an action is supplied. The back and forward commands are bound to the navigation
 * history's actions. Each side gets its own previous and next change buttons, driven by that
 * side's view. The two create methods build each side's control independently.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DualFieldPanel extends ManagedPanel {

  private final BlameTextView leftModel;
  private final BlameOriginView rightModel;

  public DualFieldPanel(@Nullable Action act, @NotNull MenuFactory factory, @NotNull ManagerProvider manager,
                        @NotNull BlameTextView model0, @NotNull BlameOriginView model1, @NotNull BlameNavigationHistory history) {
    super(factory.getActionManager(), manager);
    leftModel = model0;
    rightModel = model1;

    if (act != null) {
      bind(factory.openCommand, act);
    }

    bind(factory.goBackCommand, history.getBackAction());
    bind(factory.goForwardCommand, history.getForwardAction());
  }

  public Control createLeftControl(Composite parent) {
    return PanelBuilder.ofItems(parent, EditorChangeNavigationAction.createPrevious(leftModel), EditorChangeNavigationAction.createNext(leftModel));
  }

  public Control createRightControl(Composite parent) {
    return PanelBuilder.ofItems(parent, EditorChangeNavigationAction.createPrevious(rightModel), EditorChangeNavigationAction.createNext(rightModel));
  }
}
