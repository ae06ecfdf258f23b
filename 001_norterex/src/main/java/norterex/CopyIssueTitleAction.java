/*
 * Copy action whose per-issue text is the issue's getTitle value, one line per selected issue.
 */
package norterex;

class CopyIssueTitleAction extends CopyIssueAction {
	CopyIssueTitleAction(GitHubCommitMessageSelect dialog, String text, SelectionModel model) {
		super(text, model);
	}

	@Override
	protected String formatIssue(IssueSummary issue) {
		return issue.getTitle();
	}
}
