package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Tracks modification events.
 *
 */
class ComboTextListener implements Listener {
    private String lastText;
    final EditableComboField owner;

    ComboTextListener(EditableComboField editableCombo) {
        this.owner = editableCombo;
    }

    @Override
    public void handleEvent(Event event) {

        // ignore events that don't change the text
        if (Objects.equals(lastText, owner.getRawValue()))
            return;

        // Any text change discards the saved selection so a stale range is not restored on focus.
        owner.savedSelection = null;

        // track last value
        lastText = owner.getRawValue();

        // inform listeners of the change once the field has been finished
        if (owner.modified)
            owner.fireChanged();
    }

}
