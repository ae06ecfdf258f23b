/*
 * Progress display built on a CardPanel holding a determinate bar and an indeterminate busy bar;
 * setProgress shows one of the two.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

public final class ProgressPanel {
    private final CardPanel container;
    private final ProgressBar progressBar;
    private final ProgressBar busyBar;

    public ProgressPanel(@NotNull Composite parent) {
        container = new CardPanel(parent);
        progressBar = new ProgressBar(container, SWT.NONE);
        busyBar = new ProgressBar(container, SWT.INDETERMINATE);
        WidgetFactory.initProgressBar(progressBar);
    }

    public @NotNull Control getControl() {
        return container;
    }

    public boolean isDisposed() {
        return container.isDisposed();
    }

    /**
     * Calls checkSwtThread first and asserts 0 <= done <= total, and does nothing after disposal.
     * A total of 0 shows the busy bar, e.g. (0, 0), while (3, 10) shows and updates the
     * determinate bar.
     */
    public void setProgress(long done, long total) {
        DisplayManager.checkSwtThread();
        Assertions.assertTrue(done >= 0);
        Assertions.assertTrue(total >= 0);
        Assertions.assertTrue(done <= total);

        if (container.isDisposed()) {
            return;
        }
        if (total == 0) {
            container.showCard(busyBar);
            return;
        }
        container.showCard(progressBar);
        WidgetFactory.updateProgressBar(done, total, progressBar);
    }
}
