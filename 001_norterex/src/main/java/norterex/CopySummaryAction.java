/*
 * Copy action whose per-issue text is the issue's getUrl value, one line per selected issue.
 */
package norterex;

class CopySummaryAction extends CopyIssueAction {
	CopySummaryAction(GitHubCommitMessageSelect dialog, String text, SelectionModel model) {
		super(text, model);
	}

	@Override
	protected String formatIssue(IssueSummary issue) {
		return issue.getUrl();
	}
}
