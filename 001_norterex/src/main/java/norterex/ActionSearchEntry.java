/*
 * One result row for a command. It holds the display label, the action and a match priority, and
 * renders the label, the shortcut and a checkbox state from the action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ActionSearchEntry extends ListEntry {
    final String label;
    final Action action;
    final int priority;

    protected ActionSearchEntry(@NotNull final String label, @NotNull final Action action, final int priority) {
        this.label = label;
        this.action = action;
        this.priority = priority;
    }

    @Override
    protected void renderText(final StyledTextSink entry) {
        final ColorValue kTextStyle = ActionProvider.getLogger();
        if (!this.action.isEnabled()) {
            entry.setForeground(kTextStyle);
        }
        // A label is split at its last " | ": "File | Open" gives "Open" in normal style, then "
        // (File)" in the dimmer style. A separator at index 0 is not split.
        final int lastIndex = this.label.lastIndexOf(" | ");
        if (lastIndex > 0) {
            entry.getLogger(this.label.substring(lastIndex + " | ".length()));
            entry.setForeground(kTextStyle);
            entry.getLogger(" (");
            entry.getLogger(this.label.substring(0, lastIndex));
            entry.getLogger(")");
        } else {
            entry.getLogger(this.label);
        }
    }

    @Override
    protected void renderIcon(final ValueSink sink) {
        final ColorValue kTextStyle = ActionProvider.getLogger();
        final ControlLayout shortcut = this.action.getKeyStroke();
        if (shortcut != null) {
            sink.setValue(shortcut.toText(), kTextStyle);
        }
    }

    /**
     * UNDEFINED means no checkbox is drawn; otherwise TRUE or FALSE follows the action's selected
     * state.
     */
    protected TriState kind() {
        if (!this.action.isSelectable()) {
            return TriState.UNDEFINED;
        }
        return this.action.isSelected() ? TriState.TRUE : TriState.FALSE;
    }
}
