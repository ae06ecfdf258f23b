/*
 * Captures the pull request state for a local branch and its remote counterpart as queried from
 * the provider, and builds the dialog task shown when a pull request already exists. create
 * converts both refs to branch form and opens a provider connection. From one ref listing it then
 * derives the viewer, the commits, the assignment status of the matching pull request, a feature
 * name and whether the base branch appears among the listing's pull request holders.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestActionState {

    @NotNull
    private final PullRequestAssignment status;

    @NotNull
    private final AuthorName branchInfo;

    @NotNull
    private final List commits;

    /**
     * Holds the matching GitHubPullRequest, or null when the listing had none.
     */
    @Nullable
    private final ScanSnapshot pullRequestData;

    @NotNull
    private final String featureName;

    private final boolean viewerRequested;

    @Nullable
    public static PullRequestActionState create(
            @NotNull CommitRef3 currentBranch,
            @NotNull CommitRef3 remoteBranch,
            @NotNull RepositoryInfo hostRepository,
            @NotNull ProviderConnector connector,
            @NotNull List commitIds,
            @NotNull GitRepository gitRepository
    ) throws GitException {
        CommitRef3 out = CommitRef3.toBranchFromRef(currentBranch);
        CommitRef3 base = CommitRef3.toBranchFromRef(remoteBranch);
        Provider repository = connector.openConnection(hostRepository);
        // Without a connection no state is built and the caller receives null.
        if (repository == null) {
            return null;
        }
        RefListing refs = repository.fetchRefs(PullRequestQuery.ofBranches(base, out));
        AuthorName viewer = refs.head;
        List commits = refs.branches;
        List<GitHubPullRequest> viewerActiveItems = refs.tags;
        GitHubPullRequest matchingPullRequest;
        PullRequestAssignment status;
        // More than one match trips the assertion, whose detail lists each match's sequence key,
        // source repository and target branch. Both messages are built only when the check fails,
        // and the first match is the one used.
        if (viewerActiveItems.size() >= 1) {
            Assertions.assertTrueLazyDetail(
                    viewerActiveItems.size() == 1,
                    () -> "elements.size() != 1: " + viewerActiveItems.size(),
                    () -> "elements.size() != 1: " + viewerActiveItems.size() + "\n"
                            + viewerActiveItems.stream()
                            .map(value -> value.getCommitSequenceKey() + ",source" + value.getRepository() + ",target=" + value.getBranchRef())
                            .collect(Collectors.joining("\n"))
            );
            matchingPullRequest = viewerActiveItems.getFirst();
            Set<AuthorName> labels = matchingPullRequest.getLabels();
            // Labels decide assignment: no labels means unassigned, labels that include the viewer
            // mean assigned to the viewer, and any other set means assigned to someone else. For
            // example, labels {V, W} with viewer V give pullRequestAssignedToViewer.
            if (labels.isEmpty()) {
                status = PullRequestAssignment.pullRequestUnassigned;
            } else if (labels.contains(viewer)) {
                status = PullRequestAssignment.pullRequestAssignedToViewer;
            } else {
                status = PullRequestAssignment.pullRequestAssignedToOther;
            }
        } else {
            status = PullRequestAssignment.noPullRequest;
            matchingPullRequest = null;
        }
        String featureName;
        // A single commit id names the feature by that commit's short message, with the id cast to
        // Sha1Digest. Zero or several ids fall back to the branch name without its remote, passed
        // through StringUtils.capitalize.
        if (commitIds.size() == 1) {
            featureName = gitRepository.readTreeObject((Sha1Digest) commitIds.getFirst()).getShortMessage();
        } else {
            featureName = StringUtils.capitalize(out.getNameWithoutRemote());
        }
        boolean viewerRequested = false;
        // The raw listing is cast unchecked to RefHolder, and the flag turns true at the first
        // holder whose ref equals the base branch.
        for (RefHolder holder : (List<RefHolder>) refs.pullRequests) {
            if (holder.getRef().equals(base)) {
                viewerRequested = true;
                break;
            }
        }
        return new PullRequestActionState(status, viewer, commits, matchingPullRequest, featureName, viewerRequested);
    }

    @NotNull
    public static EdtTask createAlreadyExistsAction(@NotNull String featureName, @NotNull String branchName, @NotNull String text, @Nullable ScanSnapshot snapshot) {
        // The returned task captures its arguments and does nothing until it is run with a scope.
        return (scope) -> {
            String url = snapshot != null ? snapshot.getName() : null;
            String title = "Pull request already exists.";
            String description = " For more details, check GitHub.";
            // Without a snapshot or a name there is no link, so only a plain info message is shown
            // and the caller's text is not used.
            if (url == null) {
                MessageDialogs.showInfoLater("stdFeatureFinishPullRequestUnassignedInfo", branchName, title, "There is already a pending pull request for this feature. " + description, false, scope);
                return;
            }
            // The affirm button hands the snapshot's name to OpenUrlTask, which opens it as a URL.
            new OptionDialog(MessageDialog.infoType, featureName, branchName, title, text + description, "Open GitHub", UiStrings.cancelLabel(), true, scope)
                    .setAffirmAction(new OpenUrlTask(url));
        };
    }

    private PullRequestActionState(@NotNull PullRequestAssignment status, @NotNull AuthorName branchInfo, @NotNull List commits, @Nullable ScanSnapshot pullRequestData, @NotNull String featureName, boolean viewerRequested) {
        this.status = status;
        this.branchInfo = branchInfo;
        this.commits = commits;
        this.pullRequestData = pullRequestData;
        this.featureName = featureName;
        this.viewerRequested = viewerRequested;
    }

    @NotNull
    public PullRequestAssignment getStatus() {
        return status;
    }

    @Nullable
    public ScanSnapshot getPullRequestData() {
        return pullRequestData;
    }

    public boolean isViewerRequested() {
        return viewerRequested;
    }
}
