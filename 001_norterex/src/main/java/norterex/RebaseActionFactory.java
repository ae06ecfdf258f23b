/*
 * Builds at most one Rebase drop action for commits dragged onto a target in the log graph. It
 * applies only when the graph's head node has the repository HEAD id. The drag must be either one
 * commit, or two commits one of which is that head node; the other commit becomes the new head.
 * Walking down from the head node must reach the new head. The number of nodes visited goes into
 * the action text, and the new head's first info entry becomes the rebase base. Any unmet
 * condition returns an empty list.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseActionFactory {
    @NotNull
    private final CommitGraph log;
    @NotNull
    private final RepositoryInfo context;
    private final List commits;
    final CommitNode target;
    final ActionContext3 handler;
    final ActionOptions listener;
    final EnvironmentAction filter;

    public RebaseActionFactory(@NotNull List commits, @NotNull CommitNode target, @NotNull CommitGraph log, @NotNull RepositoryInfo context, @NotNull ActionContext3 handler, @NotNull ActionOptions listener, @Nullable EnvironmentAction filter) {
        this.log = log;
        this.context = context;
        this.commits = commits;
        this.target = target;
        this.handler = handler;
        this.listener = listener;
        this.filter = filter;
    }

    @NotNull
    public List createActions() {
        CommitNode selected = log.getHead();
        // Compares ids, so a null graph head, or one that is not the repository HEAD, offers
        // nothing.
        if(selected != null && Objects.equals(selected.getCommitId(), this.context.getHeadId())) {
            CommitNode newHead;
            // One dragged commit becomes the new head. With two, e.g. [head, X] or [X, head], X
            // becomes it; any other count, or a pair without the head node, offers nothing.
            if(this.commits.size() == 1) {
                newHead = (CommitNode)this.commits.getFirst();
            } else {
                if(this.commits.size() != 2) {
                    return Collections.emptyList();
                }

                CommitNode first = (CommitNode)this.commits.getFirst();
                CommitNode commit = (CommitNode)this.commits.get(1);
                // Identity comparison: the list must hold the very node object returned by
                // log.getHead().
                if(first == selected) {
                    newHead = commit;
                } else {
                    if(commit != selected) {
                        return Collections.emptyList();
                    }

                    newHead = first;
                }
            }

            Sha1Digest newHeadId = newHead.getCommitId();
            if(newHeadId == null) {
                return Collections.emptyList();
            } else {
                List parents = newHead.getInfoEntries();
                if(parents != null && !parents.isEmpty()) {
                    // Only the first info entry is used as base; a null or empty list has already
                    // returned nothing.
                    Sha1Digest parent = (Sha1Digest)parents.getFirst();
                    CommitRef3 head = this.context.getHead();
                    if(head == null) {
                        return Collections.emptyList();
                    } else {
                        CommitNode node = selected;
                        // Counts the start node too. For head → A → newHead the count is 3 and the
                        // text is "Rebase 3 commits". Dragging the head itself gives 1 and "Rebase
                        // 1 commit".
                        int nodes = 1;

                        // Walk down single-child chains from the selected commit until the new head is reached.
                        while(node != null && !Objects.equals(node.getCommitId(), newHeadId)) {
                            List children = node.getChildren();
                            // A node with zero or several children ends the walk without an
                            // action.
                            if(children.size() != 1) {
                                return Collections.emptyList();
                            }

                            node = (CommitNode)children.getFirst();
                            nodes++;
                        }

                        if(node == null) {
                            return Collections.emptyList();
                        } else {
                            StringBuilder text = new StringBuilder();
                            text.append("Rebase ");
                            text.append(nodes);
                            text.append(" commit");
                            if(nodes > 1) {
                                text.append("s");
                            }

                            text.append(" from '");
                            text.append(head.getDisplayName());
                            text.append("' to '");
                            text.append(CommitNode.describe(this.target));
                            text.append("'");
                            // Passes "Rebase" and the built text as the two strings, plus the HEAD
                            // ref and base id that createOperation uses later.
                            return List.of(new RebaseDropAction(this, "Rebase", text.toString(), this.context, this.handler, head, parent));
                        }
                    }
                } else {
                    return Collections.emptyList();
                }
            }
        } else {
            return Collections.emptyList();
        }
    }
}
