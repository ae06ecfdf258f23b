package norterex;

/**
 * Copy action whose clipboard text is the issue title.
 */
class CopyIdAction2 extends CopyIssueAction {
	CopyIdAction2(GitHubCommitMessageSelect dialog, String text, SelectionModel model) {
		super(text, model);
	}

	@Override
	protected String formatIssue(IssueSummary issue) {
		return issue.getTitle();
	}
}
