package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a wizard page. The name becomes the page's label text, and the enter, leave, show and
 * hide hooks do nothing by default.
 */
public abstract class WizardStep {

    private final Wizard wizard;
    private final String name;

    public abstract String getDescription();

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    protected WizardStep(@NotNull String name, @NotNull Wizard wizard) {
        this.wizard = wizard;
        this.name = name;
        wizard.registerPage(this);
    }

    protected final Wizard getWizard() {
        return wizard;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    /**
     * Returns the control that should receive focus, or null.
     */
    @Nullable
    public Control getFocusControl() {
        return null;
    }

    public void activate() {
        wizard.showMessage((String) null, true);
        wizard.setWarning((String) null);
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void refresh() {
        // Both navigation requests go through runSafely, so a subclass can wrap them in one place.
        runSafely((Runnable) wizard::next);
    }

    public void update() {
        runSafely((Runnable) wizard::finish);
    }

    protected void runSafely(@NotNull Runnable request) {
        request.run();
    }

    public void prepare() {
    }

    public void deactivate() {
    }

    /**
     * Stores the page's input when the wizard finishes.
     */
    public void save() {
    }

    /**
     * Runs once for each page before the wizard is shown.
     */
    public void initialize() {
    }

    /**
     * Runs once for each page when the wizard closes, while the shell still exists.
     */
    public void dispose() {
    }
}
