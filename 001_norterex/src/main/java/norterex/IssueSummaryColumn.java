/*
 * Table column that shows a JiraIssue as its summary; the dialog argument is ignored, and only the
 * title reaches the superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IssueSummaryColumn extends DelegatingComparator {
  IssueSummaryColumn(JiraCommitMessageSelect x, String s) {
    super(s);
  }

  public String getSummary(@NotNull JiraIssue issue) {
    return issue.getSummary();
  }

  @Override
  public String toText(@NotNull Object item) {
    return getSummary((JiraIssue) item);
  }
}
