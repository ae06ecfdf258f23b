/*
 * Menu action that opens a dialog for picking a commit message from the selected repository's log.
 * A MessageSelectionCallback is attached to receive the choice.
 */
package norterex;

class SelectFromLogAction
extends Action {
    final LogRootSettingsProvider logEntry;
    final CacheProvider range;
    final LogViewModel view;

    SelectFromLogAction(LogViewModel viewModel, String string, LogRootSettingsProvider logEntry, CacheProvider range) {
        super(string);
        this.view = viewModel;
        this.logEntry = logEntry;
        this.range = range;
    }

    @Override
    protected void execute() {
        // Dereferences state.selected directly. addMenuItems adds this action only after checking
        // that a repository is selected.
        SelectMessageFromLogDialog selectMessageFromLogDialog = new SelectMessageFromLogDialog(this.view.state.selected, this.view.state.selected.getGitRepo(), this.logEntry, this.range, this.view.workspace, this.view.owner);
        selectMessageFromLogDialog.setCallback(new MessageSelectionCallback(this, selectMessageFromLogDialog));
    }
}
