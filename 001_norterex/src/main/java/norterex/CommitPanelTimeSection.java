package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The age section of the highlight panel; switching between by-time and by-order tells the panel's
 * listeners.
 */
final class CommitPanelTimeSection extends TimeSection {
    private final CommitPanelBuilder builder;

    CommitPanelTimeSection(@NotNull final CommitPanelBuilder builder, @NotNull final String name) {
        super(name);
        this.builder = builder;
    }

    @Override
    protected void onChange() {
        // Passes itself so the builder knows which section changed.
        builder.notifySections(this);
    }
}
