/*
 * Dialog callback that, on resetCache, reads the dialog's confirmed issues and passes them to the
 * consumer given to IssueSelector.show. The list is read-only and empty if nothing was confirmed.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

class SelectDialogHandler extends OptionHandler2 {
	final GitHubCommitMessageSelect dialog;
	final Consumer consumer;

	SelectDialogHandler(IssueSelector selector, GitHubCommitMessageSelect dialog, Consumer consumer) {
		this.dialog = dialog;
		this.consumer = consumer;
	}

	@Override
	protected void resetCache() {
		List selectedIssues = this.dialog.getSelectedIssues();
		this.consumer.accept(selectedIssues);
	}

	@Override
	public void handleOption(int option) {
		super.handleOption(option);
	}
}
