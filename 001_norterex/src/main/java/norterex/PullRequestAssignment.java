/*
 * Four states: no pull request, or one that is unassigned, assigned to the viewer, or assigned to
 * someone else.
 */
package norterex;

public enum PullRequestAssignment {
    noPullRequest,
    pullRequestUnassigned,
    pullRequestAssignedToViewer,
    pullRequestAssignedToOther
}
