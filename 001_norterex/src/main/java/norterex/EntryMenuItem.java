/*
 * Menu action for one history entry: the current entry is shown bold, selected and disabled, and
 * choosing any other entry passes its entry text, not its label, to the consumer.
 */
package norterex;

import java.util.function.Consumer;

class EntryMenuItem extends Action {
    private final String entryName;
    private final Consumer onSelect;

    public EntryMenuItem(String label, boolean selected, String entry, Consumer onSelect) {
        entryName = entry;
        this.onSelect = onSelect;
        setState(ActionState.off);
        setText(label);
        if (selected) {
            setEnabled(false);
            setSelected(true);
            setSelected(true);
            setBold(true);
        }
    }

    @Override
    protected void execute() {
        onSelect.accept(entryName);
    }
}
