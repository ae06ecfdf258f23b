package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu item of one composer option: makes it the active option and starts a generation with it.
 */
class SelectComposerAction extends Action {
    @NotNull
    final AiCommitMessageCompose compose;
    @NotNull
    final CommitMessageComposer option;

    SelectComposerAction(@NotNull AiCommitMessageCompose compose, String text, @NotNull CommitMessageComposer option) {
        super(text);
        this.compose = compose;
        this.option = option;
    }

    @Override
    protected void execute() {
        // The stored name is what findActiveOption picks, so the generation runs with this option.
        this.compose.preferences.putString("ai.commitMessageGeneration.active", this.option.getName());
        // The preference is written first; the generation then runs with this option.
        this.compose.triggerGeneration("menu", true);
    }
}
