package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The changes section of the highlight panel; choosing another commit tells the panel's listeners.
 */
final class CommitPanelChangesSection extends ChangesSection {
    private final CommitPanelBuilder builder;

    CommitPanelChangesSection(@NotNull final CommitPanelBuilder builder, @NotNull final NodeLabelProvider nodeLabelProvider, @NotNull final String name) {
        super(nodeLabelProvider, name);
        this.builder = builder;
    }

    @Override
    protected void onChange() {
        // Passes itself so the builder knows which section changed.
        builder.notifySections(this);
    }
}
