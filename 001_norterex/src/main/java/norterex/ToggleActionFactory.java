package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Creates check-box menu actions. The callback gets the state the item had before it was clicked;
 * the item itself stays as it is, since such menus are built anew each time they open.
 */
final class ToggleActionFactory {

  private ToggleActionFactory() {
  }

  @NotNull
  static Action create(@NotNull String text, boolean selected, @NotNull Consumer<Boolean> onToggle) {
    Action action = new Action(text) {
      @Override
      protected void execute() {
        // The callback gets the state from before the click, as the selection is not changed here.
        onToggle.accept(isSelected());
      }
    };
    // The action is selectable, so it shows as a check box.
    action.setSelectable(true);
    action.setSelected(selected);
    return action;
  }

  @NotNull
  static Action create(@NotNull String text, boolean selected, @NotNull Runnable onSelect) {
    // The previous state is dropped. onSelect runs on every click, whether or not the item was
    // checked.
    return create(text, selected, (Consumer<Boolean>) wasSelected -> onSelect.run());
  }
}
