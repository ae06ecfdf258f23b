/*
 * Choice field listing panel sections; each item must be a Section and is shown as the text of
 * that section's getTitle.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class HighlightSelector extends ChoiceField {

    HighlightSelector(final CommitPanelBuilder source, final String label, final Composite parent, final boolean withBorder) {
        super(label, parent, withBorder);
    }

    @NotNull
    protected String getTitle(@NotNull final Section section) {
        final String value = section.getTitle();
        return value;
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull final Object item) {
        return getTitle((Section) item);
    }
}
