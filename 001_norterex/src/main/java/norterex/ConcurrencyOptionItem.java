/*
 * Shows one MergeScope as a checkable entry. Clicking stores its value in preferences and fires
 * the shared notifier, whose listener on each item re-checks selection, so the entry matching
 * getConcurrencyMode is checked.
 */
package norterex;

/**
 * Menu action for selecting {@link MergeScope}.
 */
class ConcurrencyOptionItem extends Action {

    final ChangeNotifier picker;
    final MergeScope setting;
    final AiCommitMessageMenu settings;

    ConcurrencyOptionItem(AiCommitMessageMenu key, String submenuName, ChangeNotifier track, MergeScope mode) {
        super(submenuName);
        this.settings = key;
        this.picker = track;
        this.setting = mode;
        setSelectable(true);
        setSelectable(true);
        track.addListener(p -> refreshSelection());
        // Sets the initial check state; later changes arrive through the listener.
        refreshSelection();
    }

    @Override
    protected void execute() {
        this.settings.config.putString("ai.commitMessageGeneration.concurrency", this.setting.getValue());
        this.picker.fireChanged(this.setting);
    }

    private void refreshSelection() {
        setSelected(this.setting == this.settings.getConcurrencyMode());
    }
}
