/*
 * Holds one shared static ChangeGroup built from Bitbucket Server pull request wording.
 */
package norterex;

public class PullRequestTerms {
    public final static ChangeGroup terms = new ChangeGroup("Bitbucket Server",
            "pull request", "pull requests", "Pull Request", "Pull Requests",
            "Pr", "Reject");
}
