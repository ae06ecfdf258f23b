package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checkable action for the compare view's Synchronize Scrolling. Each toggle is persisted to the
 * setting and applied to the document.
 */
public final class SynchronizeScrollingAction extends Action {
    private final DiffDocument document;
    private final BooleanPreference settings;

    public SynchronizeScrollingAction(@NotNull DiffDocument document, @NotNull BooleanPreference settings) {
        this.document = document;
        this.settings = settings;
        this.setSelectable(true);
        this.setSelected(settings.getValue());
    }

    @Override
    protected void execute() {
        // Flips the check state itself rather than relying on the framework's state.
        boolean checked = !this.isSelected();
        this.setSelected(checked);
        this.settings.setValue(checked);
        this.document.setPanesEnabled(checked);
    }
}
