package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Answer to the question whether the commands that already use a shortcut lose it: with "Clear
 * Others" their shortcut is cleared, with "Keep Others" they keep it; either way the shortcut is
 * then assigned. Cancelling assigns nothing.
 */
final class ConflictResolution implements OptionHandler {
  private final ShortcutsPreferencePage owner;
  private final List conflicts;
  private final Set changed;
  private final ControlLayout keyStroke;
  private final Set items;

  ConflictResolution(@NotNull ShortcutsPreferencePage owner, @NotNull List conflicts, @NotNull Set changed, @NotNull ControlLayout keyStroke, @NotNull Set items) {
    this.owner = owner;
    this.conflicts = conflicts;
    this.changed = changed;
    this.keyStroke = keyStroke;
    this.items = items;
  }

  @Override
  public void handleOption(int option) {
    // AffirmationDialog answers 8 for the affirm button and 4 for the deny button.
    if (option == 8) {
      // Cleared conflicts are added to changed, so they are stored together with the new
      // assignment.
      for (Object conflict : conflicts) {
        ((Assignment) conflict).setValue(null);
        changed.add(conflict);
      }
    } else if (option != 4) {
      // Any answer other than 8 or 4 returns before applyAssignment, so nothing changes.
      return;
    }
    // Reached for both 8 and 4. With 4, this method adds no cleared conflicts to changed.
    owner.applyAssignment(keyStroke, items, changed);
  }
}
