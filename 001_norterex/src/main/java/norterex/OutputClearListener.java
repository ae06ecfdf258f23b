package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Redraws the output tree when the date format changes, since the output nodes show times.
 */
final class OutputClearListener implements ChangeListener2
{
    final OutputPaneView view;
    final ObservableDateFormatter formatter;

    OutputClearListener(@NotNull OutputPaneView view, @NotNull ObservableDateFormatter formatter)
    {
        this.view = view;
        this.formatter = formatter;
    }

    @Override
    public void notifyChanged(Object obj)
    {
        if (view.owner.viewer.isDisposed()) {
            return;
        }
        view.owner.viewer.refreshAll();
    }
}
