/*
 * Choice field whose items are commits, each displayed as a title from the owning changes
 * section's label provider.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ChangesCombo extends ChoiceField {
    final ChangesSection owner;

    ChangesCombo(final ChangesSection source, final String label, final Composite parent) {
        super(label, parent);
        owner = source;
    }

    @NotNull
    protected String formatCommit(@NotNull final Commit commit) {
        // Without a provider, every entry shows as an empty string.
        if (owner.provider == null) {
            return "";
        }

        final String value = owner.provider.getTitle(commit);
        return value;
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull final Object item) {
        // Items must be Commit instances; the cast fails for anything else.
        return formatCommit((Commit) item);
    }
}
