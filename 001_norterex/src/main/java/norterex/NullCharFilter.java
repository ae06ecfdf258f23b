/*
 * Removes every NUL character from incoming text by rewriting newText in textChanging, before
 * StyledText applies the change. The after-change callbacks do nothing, and the constructor keeps
 * no reference to the model.
 */
package norterex;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class NullCharFilter
        implements
        TextChangeListener {
    NullCharFilter(CommitMessageModel outer) {
    }

    @Override
    public void textChanging(final TextChangingEvent event) {
        event.newText = StringUtils.removeChar(event.newText, '\0');
    }

    @Override
    public void textChanged(final TextChangedEvent event) {
    }

    @Override
    public void textSet(final TextChangedEvent event) {
    }
}
