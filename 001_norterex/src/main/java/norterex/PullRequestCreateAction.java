/*
 * Entry point for creating a pull request from a selected branch. After rejecting a missing
 * selection, it runs a command that reads the repository's refs, the user list and the remote ids,
 * then works out which branches may be targets. It builds the index of existing pull requests from
 * the stored notes and opens CreateReviewPullRequestDialog with a CreateReviewPullRequestTask. The
 * one-slot matchedIds array carries the remote id found during the scan on to the task and the
 * job.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestCreateAction {

    public static void createPullRequest(@NotNull final RepoPaths paths, @Nullable CommitRef3 selection, @NotNull final ActionContext3 context, @NotNull final ReviewProjectContext session) {
        // A null selection stops here with a warning about a purely local branch.
        if (selection == null) {
            MessageDialog2.warn("sgReviewPullRequestCreateCantCreateOnPurelyLocalBranch", "Create Pull Request", "Can't create a pull-request on a purely local branch.", "Please select a branch which tracks a remote branch.", false, context.getShellScope()).show(OptionHandler.NO_OP);
        } else {
            context.getCommandContext().run((provider, sink, flag, shell) -> {
                // The client is closed when this block ends, including when it throws.
                try (RepositoryClient client = provider.createClientEnvironment(paths)) {
                    Repository6 geometry = client.openRepository();
                    Repository4 repository = Repository4.read(geometry.getHandle(), true);
                    List localRefs = new ArrayList();
                    List remoteRefs = new ArrayList();
                    // Splits the repository's refs into local and remote lists; the remote list
                    // decides which targets exist.
                    RefList.collectRefsFiltered(repository, null, localRefs, remoteRefs, null);
                    final List localHeads = HeadInfoImpl.refsOf(localRefs);
                    final List remoteHeads = HeadInfoImpl.refsOf(remoteRefs);
                    final ClientSession clientSession = new ClientSession(client);
                    final ReviewUserList ul = ReviewUserList.fromReview(clientSession);
                    // Remote ids from the client session. An empty set makes every local head a
                    // target.
                    final Set remoteNames = clientSession.listIds();
                    final Set validDevelop = new HashSet();
                    // An array, so the lambdas below can read a value set in the loop. It stays
                    // null when remoteNames is empty.
                    final Textual[] matchedIds = new Textual[1];
                    // A non-branch selection is turned into its branch form, which is used as the
                    // source.
                    final CommitRef3 branch = !selection.isBranch() ? CommitRef3.toBranchFromRef(selection) : selection;
                    final GitFlowConfig gitFlowConfig = GitFlowConfig.fromRepository(geometry);
                    if (remoteNames.isEmpty()) {
                        validDevelop.addAll(localHeads);
                    } else {
                        for (Textual remoteName : (Set<Textual>) remoteNames) {
                            // A remote is used only when it has a tracking ref for the branch.
                            CommitRef3 ref = CommitRef3.remoteTrackingRef(remoteName, branch);
                            if (!remoteHeads.contains(ref)) {
                                continue;
                            }

                            for (CommitRef3 developRef : (List<CommitRef3>) remoteHeads) {
                                // Refs named like HEAD are never targets.
                                if (developRef.getNameWithoutRemote().equals(CommitRef3.HEAD.getNameWithoutRemote())) {
                                    continue;
                                }

                                // Overwritten on each pass, so with several qualifying remotes the
                                // last one scanned is kept.
                                matchedIds[0] = remoteName;
                                // Only heads of the same remote are added, in branch form.
                                // Example: with origin/feature present, origin/main and
                                // origin/feature are added as main and feature, while upstream/dev
                                // is not. A remote lacking its own feature ref is skipped. The
                                // dialog removes the source from its own copy.
                                if (RefName.sameName(developRef.requireRemote(), remoteName)) {
                                    validDevelop.add(CommitRef3.toBranchFromRef(developRef));
                                }
                            }
                        }
                    }

                    if (validDevelop.isEmpty()) {
                        // No target at all means the branch is on none of the remotes. This is
                        // reported as a GitException with a hint to push first.
                        throw new GitException("Branch '" + branch.getDisplayName() + "' is not yet pushed.", "None of the review-enabled remotes contains a branch '" + branch.getDisplayName() + "'. Push your branch first to at least one remote, then create the Pull Request.");
                    } else {
                        // Loads notes with empty sets and nulls for every filter argument.
                        Collection<NoteEntry> additions = clientSession.queryNotes(Collections.emptySet(), null, null, Collections.emptySet(), null);
                        List heads = CollectionUtils.concat(new List[]{localRefs, remoteRefs});
                        // Index over local and remote heads, which the dialog uses to refuse a
                        // source and target pair that already has a pull request.
                        final PullRequestIndex index = PullRequestIndex.build(additions, PersonIdent2.UNKNOWN, heads, geometry.getHandle());
                        DisplayManager.syncExec(() -> {
                            CreateReviewPullRequestDialog dialog = new CreateReviewPullRequestDialog(validDevelop, index, branch, repository, ul, gitFlowConfig, session.getRepository().getBounds(), shell);
                            // The task gets the original selection, not the branch form, along
                            // with the shared matchedIds array.
                            dialog.show(new CreateReviewPullRequestTask(dialog, context, paths, shell, matchedIds, selection));
                        });
                        // Returns null. Unlike the edit action, no callback follows, because the
                        // dialog was already opened through syncExec.
                        return null;
                    }
                }
            });
        }
    }
}
