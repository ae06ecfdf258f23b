/*
 * Holds a shared ChangeGroup of GitHub pull request naming strings.
 */
package norterex;

public class PullRequestLabels {
  public static final ChangeGroup GITHUB_LABELS = new ChangeGroup("GitHub", "pull request", "pull requests", "Pull Request", "Pull Requests", "Pr", "Reject");
}
