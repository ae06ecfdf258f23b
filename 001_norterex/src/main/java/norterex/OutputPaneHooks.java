/*
 * Routes value updates of the output tree. When the value is an OperationEntry whose cancel key
 * equals the given key, setValue fires the entry's change event and setValueWithMenu does nothing;
 * any other value goes to UrlLinkAction. getValue always throws.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OutputPaneHooks extends UrlLinkAction
{
    OutputPaneHooks(OutputPaneView ctx)
    {
    }

    @Override
    public void setValue(@NotNull String key, Object value)
    {
        final OperationEntry same = findMatchingEntry(key, value);
        if (same != null) {
            same.fireChanged();
            return;
        }
        super.setValue(key, value);
    }

    @Override
    public String getValue(@NotNull String key)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setValueWithMenu(@NotNull String key, Object value, @NotNull MenuBuilder menu, @NotNull Control control)
    {
        final OperationEntry same = findMatchingEntry(key, value);
        if (same != null) {
            return;
        }
        super.setValueWithMenu(key, value, menu, control);
    }

    @Nullable
    private OperationEntry findMatchingEntry(String key, Object value)
    {
        // For example, an entry whose getCancelKey returns k matches only key k; a value that is
        // not an entry, or a different key, gives null.
        OperationEntry ret = (value instanceof OperationEntry) ? ((OperationEntry)value) : null;
        if ((ret != null) && (!Objects.equals(ret.getCancelKey(), key))) {
            ret = null;
        }
        return ret;
    }
}
