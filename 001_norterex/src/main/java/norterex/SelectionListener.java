package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches the details panel's row colors to the highlight section chosen in the highlight panel:
 * changes since a commit, age, or author.
 */
final class SelectionListener implements SectionListener {
    private final DetailsPanel panel;

    SelectionListener(@NotNull DetailsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onChangesSection(ChangesSection changesSection) {
        // The commit's entry is shown before the commit table becomes the selection.
        this.panel.showEntry(changesSection.getSelectedCommit());
        this.panel.setSelection(this.panel.commitTable);
    }

    @Override
    public void onTimeSection(TimeSection timeSection) {
        // The by-time choice is passed on before the diff panel becomes the selection.
        this.panel.diffPanel.setByTime(timeSection.isByTimeSelected());
        this.panel.setSelection(this.panel.diffPanel);
    }

    @Override
    public void onAuthorSection(AuthorSection authorSection) {
        // The author section passes no state; only the selection switches.
        this.panel.setSelection(this.panel.statusBar);
    }
}
