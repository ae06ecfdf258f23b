/*
 * Table column that shows a JiraIssue as its key; the dialog argument is ignored, and only the
 * title reaches the superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IssueKeyColumn extends DelegatingComparator {
  IssueKeyColumn(JiraCommitMessageSelect x, String s) {
    super(s);
  }

  public String getKey(@NotNull JiraIssue issue) {
    return issue.getKey();
  }

  @Override
  public String toText(@NotNull Object item) {
    return getKey((JiraIssue) item);
  }
}
