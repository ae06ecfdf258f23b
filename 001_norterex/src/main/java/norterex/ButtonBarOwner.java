/*
 * Gathers the list actions shown as buttons next to a list-like control and lays both out. The
 * constructor wraps the control in a SelectionModel and fills three slots with add, edit and
 * remove actions. A copy action is added only through initFooter. build turns the set slots and
 * any extra actions into buttons, collecting them into the shared buttons list that forEachButton
 * walks, so forEachButton sees buttons only after build has run. layout then places the control
 * above the button grid that build returns.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ButtonBarOwner {
  /**
   * Raw list of created SWT buttons, appended by ButtonRowBuilder during build and read by
   * forEachButton.
   */
  private final List buttons;
  private final EditableModel factory;
  private final ControlState context;
  private final SelectionModel layoutFactory;

  private ListAction header;
  private ListAction footer;
  private ListAction left;
  private ListAction right;

  protected ButtonBarOwner(
      @NotNull ViewerInputBinding context,
      @NotNull EditableModel factory) {
    this(context.getViewer(), factory);
  }

  protected ButtonBarOwner(
      @NotNull ControlState context,
      @NotNull EditableModel factory) {
    buttons = new ArrayList();
    this.factory = factory;
    this.context = context;
    layoutFactory = SelectionModel.fromModel(this.context);
    header = new AddItemAction(layoutFactory, this);
    left = new EditItemAction(layoutFactory, this);
    right = new RemoveItemAction(layoutFactory, this);
  }

  public final EditableModel getFactory() {
    return factory;
  }

  @NotNull
  public final SelectionModel getLayoutFactory() {
    return layoutFactory;
  }

  @NotNull
  public ControlState getContext() {
    return context;
  }

  /**
   * Disposes the action being replaced before storing the new one; passing null clears the slot so
   * build skips it.
   */
  public void setHeader(@Nullable ListAction action) {
    if (header != null) {
      header.dispose();
    }
    header = action;
  }

  public void initFooter() {
    // The copy action may be created only once; a second call fails the assertion.
    Assertions.assertTrue(footer == null);
    footer = new CopyItemAction(layoutFactory, this);
  }

  public void setLeft(@Nullable ListAction action) {
    if (left != null) {
      left.dispose();
    }
    left = action;
  }

  public void setRight(@Nullable ListAction action) {
    if (right != null) {
      right.dispose();
    }
    right = action;
  }

  public GridBuilder build(List allButtons, @NotNull Composite parent) {
    ButtonRowBuilder builder = new ButtonRowBuilder(buttons, parent);

    if (header != null) {
      builder.addButton(header);
    }
    if (footer != null) {
      builder.addButton(footer);
    }
    if (left != null) {
      builder.addButton(left);
    }
    // The right action begins a new group whenever a button precedes it, so it sits apart from the
    // header, footer and left buttons.
    if (right != null) {
      builder.markGroupBreak();
      builder.addButton(right);
    }
    builder.markGroupBreak();
    // A null entry only marks a group break; consecutive breaks collapse into one, and a break
    // before any button adds no row. Example: with header, left and right set and extras [X, null,
    // Y], header and left share a row, and right, X and Y each start a new one.
    for (Object actionObj : allButtons) {
      Action action = (Action) actionObj;
      if (action == null) {
        builder.markGroupBreak();
      } else {
        builder.addButton(action);
      }
    }
    // The left action is registered as the control's activate action and the right one as a plain
    // action, once their buttons exist.
    if (left != null) {
      context.addActivateAction(left);
    }
    if (right != null) {
      context.addAction(right);
    }
    return builder.rowLayout.build();
  }

  public final void layout(
      @NotNull GridBuilder builder, @NotNull Composite parent) {
    LayoutBuilder2 gridBuilder = LayoutBuilder2.filled(parent);
    gridBuilder.addCentered(context.getControl());
    gridBuilder.endRow();
    gridBuilder.addPL(builder);
  }

  public void forEachButton(MnemonicAssigner assigner) {
    for (Object buttonObj : buttons) {
      Button button = (Button) buttonObj;
      assigner.addButton(button);
    }
  }

  /**
   * The actions of the button bar that are set, in button order.
   */
  @NotNull
  public List getActions() {
    List result = new ArrayList();
    for (ListAction action : new ListAction[] {header, footer, left, right}) {
      if (action != null) {
        result.add(action);
      }
    }
    return result;
  }

  @NotNull
  public Action getLeft() {
    Action action = (Action) Assertions.requireNotNull(left);
    return action;
  }

  @NotNull
  public Action getRight() {
    Action action = (Action) Assertions
        .requireNotNull(right);
    return action;
  }

}
