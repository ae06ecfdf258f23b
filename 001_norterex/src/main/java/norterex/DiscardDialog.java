package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Decision step of the Discard confirmation: when untracked files would be deleted too, a second
 * confirmation is asked before the discard is accepted.
 */
final class DiscardDialog {
  private DiscardDialog() {
  }

  /**
   * Sets the confirmed flag to the final decision and then closes the dialog through dispose with
   * the button index of that decision: 2 to discard, -1 to cancel.
   */
  static void confirmDiscard(@NotNull BooleanFlag confirmed, int closeReason, boolean removesUntracked, @NotNull Consumer<Integer> dispose, @NotNull ShellScope scope) {
    // The first answer is final when it isn't Discard or no untracked file is involved.
    if (closeReason != 2 || !removesUntracked) {
      confirmed.setValue(closeReason == 2);
      dispose.accept(closeReason);
      return;
    }

    OptionDialog dialog = new OptionDialog("stdDiscardUntracked", "Discard", "Do you want to delete the untracked files?", "The selected untracked files will be deleted and can't be restored.", "Delete", true, scope);
    dialog.open(option -> {
      boolean discard = option == 2;
      confirmed.setValue(discard);
      // Declining the second question closes the first dialog with -1, as a cancel.
      dispose.accept(discard ? 2 : -1);
    });
  }
}
