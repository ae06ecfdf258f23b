/*
 * Handler for a bound key; returning true makes SpacedStyledText cancel the key's default
 * handling.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;

public interface KeyBindingAction {
    boolean handleKey(StyledText sourceText, Event event);
}
