package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseTodoBuilder implements RebaseTodoListener {
    private final @Nullable Commit2 pendingEntry;
    private final @Nullable Sha1Digest splitCommit;
    private final @NotNull RebaseType action;
    private final @Nullable List<Sha1Digest> targetCommits;
    private final @Nullable List<Sha1Digest> doneCommits;
    private final @Nullable Sha1Digest editCommit;
    private final boolean isEditing;
    /**
     * Caps how many target-range nodes markTodoStates collects; the value is taken from the
     * reader's next index.
     */
    private final int limit;

    /**
     * Only these ids are rewritten by remapCommits; editCommit, targetCommits and doneCommits keep
     * their original values.
     */
    private @NotNull Sha1Digest originCommit;
    private @Nullable Sha1Digest stopCommit;
    private @Nullable Sha1Digest anchorCommit;
    private @Nullable Sha1Digest upstreamCommit;
    private @Nullable Sha1Digest ontoCommit;
    /**
     * The node whose id equals stopCommit, found by the latest describeRebase scan, or null. Each
     * scan resets it.
     */
    private @Nullable CommitNode movedCommit;

    protected RebaseTodoBuilder(@NotNull HeadReader reader, @NotNull Sha1Digest originCommit) {
        this.originCommit = originCommit;
        this.stopCommit = reader.getRewritten();
        this.upstreamCommit = reader.getOrigHead();
        this.ontoCommit = reader.getOnto();
        this.pendingEntry = reader.getOriginalCommit();
        this.anchorCommit = this.pendingEntry != null ? this.pendingEntry.getId() : null;
        this.splitCommit = reader.getAmendCommit();
        this.action = reader.getType();
        this.targetCommits = reader.getTodoList();
        this.doneCommits = reader.getDoneList();
        this.editCommit = reader.getStoppedCommit();
        this.isEditing = reader.isStoppedForEdit();
        this.limit = reader.getNextIndex();
    }

    @Override
    public void remapCommits(Map<Sha1Digest, CommitNode> remaps) {
        // requireNotNull fails if the remapped node carries no commit id, because originCommit
        // must stay non-null.
        this.originCommit = Assertions.requireNotNull(remapCommit(this.originCommit, remaps));
        this.stopCommit = remapCommit(this.stopCommit, remaps);
        this.anchorCommit = remapCommit(this.anchorCommit, remaps);
        this.upstreamCommit = remapCommit(this.upstreamCommit, remaps);
        this.ontoCommit = remapCommit(this.ontoCommit, remaps);
    }

    @Override
    public @Nullable Pair<String, Boolean> describeRebase(List<CommitNode> topoSortedItems) {
        CommitNode originItem = null;
        CommitNode upstreamItem = null;
        CommitNode ontoItem = null;
        this.movedCommit = null;
        // Each node takes at most one role, checked in the order origin, stop, upstream, onto, so
        // an id shared between roles goes to the earlier one.
        for (CommitNode item : topoSortedItems) {
            Sha1Digest id = item.getCommitId();
            if (Objects.equals(id, this.originCommit)) {
                originItem = item;
            } else if (Objects.equals(id, this.stopCommit)) {
                this.movedCommit = item;
            } else if (Objects.equals(id, this.upstreamCommit)) {
                upstreamItem = item;
            } else if (Objects.equals(id, this.ontoCommit)) {
                ontoItem = item;
            }
        }
        if (originItem == null) {
            return null;
        } else {
            Assertions.assertTrue(this.movedCommit != originItem);
            Assertions.assertTrue(upstreamItem != originItem);
            Assertions.assertTrue(ontoItem != originItem);
            Assertions.assertTrue(upstreamItem == null || upstreamItem != this.movedCommit);
            StringBuilder names = new StringBuilder();
            // split and modify need splitCommit, and requireNotNull enforces this. For example,
            // action split with a pending entry gives "splitting commit " plus the abbreviated id,
            // ": ", and the shortened message.
            if (this.action == RebaseType.split) {
                names.append("splitting commit ")
                        .append(ObjectIds.abbreviate(Assertions.requireNotNull(this.splitCommit)));
            } else if (this.action == RebaseType.modify) {
                names.append("modifying commit ")
                        .append(ObjectIds.abbreviate(Assertions.requireNotNull(this.splitCommit)));
            } else if (this.action == RebaseType.interactive) {
                names.append("interactive rebasing");
            } else {
                names.append("rebasing");
            }
            if (this.pendingEntry != null) {
                names.append(": ")
                        .append(CommitMessageUtils.shortenToShortLimit(this.pendingEntry.getMessage()));
            }
            // Work items are marked only when the origin was found. The true flag makes
            // WorkingTreeCommitInserter build a working tree node even when nothing in the tree or
            // index changed.
            this.markTodoStates(topoSortedItems);
            return new Pair<>(names.toString(), true);
        }
    }

    @Override
    public void attachMovedCommit(CommitNode item) {
        // Links the stop node to the given node as both rewritten parent and child. Nothing
        // happens if the last scan found no stop node.
        if (this.movedCommit != null) {
            item.addRewrittenParent(this.movedCommit);
            item.addChild(this.movedCommit);
        }
    }

    // Links the rebased range into the graph and numbers the pending and already applied steps.
    private void markTodoStates(@NotNull List<CommitNode> topoSortedItems) {
        // Without a stop commit there is no rebase range to link or number.
        if (this.stopCommit == null) {
            return;
        }
        // Membership spreads forward through the list. A node joins a set if an earlier member
        // listed it in getChildren, so each set holds its named commit plus the later nodes
        // reachable from it through children.
        Set<CommitNode> originAncestors = new HashSet<>();
        Set<CommitNode> stopAncestors = new HashSet<>();
        Set<CommitNode> anchorAncestors = new HashSet<>();
        Set<CommitNode> ontoAncestors = new HashSet<>();
        List<CommitNode> stopCommits = new ArrayList<>();
        List<CommitNode> targetCommits = new ArrayList<>();
        Set<Sha1Digest> remainingTargets = new HashSet<>();
        if (this.anchorCommit != null && this.targetCommits == null) {
            remainingTargets.add(this.anchorCommit);
        }
        if (this.targetCommits != null) {
            remainingTargets.addAll(this.targetCommits);
        }
        CommitNode firstAncestor = null;
        CommitNode originItem = null;
        CommitNode editItem = null;
        Set<CommitNode> itemsSet = new HashSet<>();
        boolean stopFound = false;
        for (CommitNode item : topoSortedItems) {
            itemsSet.add(item);
            Sha1Digest id = item.getCommitId();
            List<CommitNode> children = item.getChildren();
            boolean fromOrigin = Objects.equals(this.originCommit, id);
            boolean fromOnto = Objects.equals(this.ontoCommit, id);
            boolean fromEdit = Objects.equals(this.editCommit, id);
            if (fromOrigin) {
                originItem = item;
            }

            if (fromOnto && firstAncestor == null) {
                firstAncestor = item;
            }

            if (fromEdit) {
                editItem = item;
            }

            boolean inOrigin = fromOrigin || originAncestors.contains(item);
            if (inOrigin) {
                originAncestors.addAll(children);
            }

            boolean inOnto = fromOnto || ontoAncestors.contains(item);
            if (inOnto) {
                ontoAncestors.addAll(children);
            }

            boolean inStop = Objects.equals(this.stopCommit, id) || stopAncestors.contains(item);
            if (inStop) {
                stopAncestors.addAll(children);
            }

            // fromEnd is true only at the last target id still unseen. For example, with targets
            // {A, B} reached in order A then B, A gives false and B gives true, so B starts the
            // target range.
            boolean fromEnd = remainingTargets.size() == 1 && remainingTargets.contains(id);
            remainingTargets.remove(id);
            boolean inTargets = fromEnd || anchorAncestors.contains(item);
            // Target-range propagation stops at nodes inside the origin range.
            if (inTargets && !inOrigin) {
                anchorAncestors.addAll(children);
            }

            if (!inOrigin) {
                // The edit node joins neither list. A node in both the target and stop ranges
                // counts as a target, and targets beyond limit are dropped.
                if (!fromEdit) {
                    if (inTargets && !fromEnd) {
                        if (targetCommits.size() < this.limit) {
                            targetCommits.add(item);
                        }
                    } else if (inStop) {
                        stopCommits.add(item);
                    }
                }
            } else if (inStop && firstAncestor == null) {
                firstAncestor = item;
            }

            // The scan ends at the first node in both the onto and stop ranges, once origin has
            // been seen. If no such node appears, nothing is linked or numbered.
            if (inOnto && inStop && originItem != null) {
                stopFound = true;
                break;
            }
        }

        if (!stopFound) {
            return;
        }

        Assertions.requireNotNull(originItem);
        Assertions.requireNotNull(firstAncestor);
        // Each candidate edge goes through LogGraphBuilder.addEdgeIfAcyclic, given the nodes
        // scanned so far. Here the edit node and the last stop-range node are joined to origin.
        if (stopAncestors.size() > 0) {
            if (editItem != null) {
                LogGraphBuilder.addEdgeIfAcyclic(editItem, originItem, itemsSet);
            }

            if (stopCommits.size() >= 1) {
                LogGraphBuilder.addEdgeIfAcyclic(stopCommits.getLast(), originItem, itemsSet);
            }
        }

        // Origin is joined to the first target, and the last target to firstAncestor. Each edge is
        // skipped when its endpoint already lies in the stop range or target list.
        if (targetCommits.size() > 0) {
            if (!stopAncestors.contains(originItem) && !targetCommits.contains(originItem)) {
                LogGraphBuilder.addEdgeIfAcyclic(originItem, targetCommits.getFirst(), itemsSet);
            }

            if (originItem != firstAncestor && !stopAncestors.contains(firstAncestor) && !targetCommits.contains(firstAncestor)) {
                LogGraphBuilder.addEdgeIfAcyclic(targetCommits.getLast(), firstAncestor, itemsSet);
            }
        }

        List<Sha1Digest> targetIds = this.targetCommits != null ? this.targetCommits : CollectionUtils.reversedCopy(CommitNode.collectRefs(stopCommits));
        List<Sha1Digest> doneIds = this.doneCommits != null ? CollectionUtils.reversedCopy(this.doneCommits) : CommitNode.collectRefs(targetCommits);
        Set<Sha1Digest> targetIdSet = new HashSet<>(targetIds);
        Set<Sha1Digest> doneIdSet = new HashSet<>(doneIds);
        for (CommitNode item : topoSortedItems) {
            Sha1Digest id = item.getCommitId();
            if (id != null) {
                if (targetIdSet.contains(id)) {
                    int number = targetIds.indexOf(id) + 1;
                    item.setWorkItem(new WorkItem(WorkState.todo, number));
                } else if (doneIdSet.contains(id)) {
                    int number = -(doneIds.indexOf(id) + 1);
                    item.setWorkItem(new WorkItem(WorkState.done, number));
                } else if (Objects.equals(this.editCommit, id)) {
                    WorkState state;
                    // split takes precedence over a stop for editing, and every other case counts
                    // as in progress.
                    if (this.action == RebaseType.split) {
                        state = WorkState.splitting;
                    } else if (this.isEditing) {
                        state = WorkState.editing;
                    } else {
                        state = WorkState.inProgress;
                    }

                    item.setWorkItem(new WorkItem(state, null));
                }
            }
        }
    }

    /**
     * Returns the id unchanged when it is null or has no entry in remaps; otherwise returns the
     * mapped node's id, which may itself be null.
     */
    private static @Nullable Sha1Digest remapCommit(@Nullable Sha1Digest id, Map<Sha1Digest, CommitNode> remaps) {
        if (id == null) {
            return null;
        } else {
            CommitNode item = remaps.get(id);
            if (item == null) {
                return id;
            } else {
                return item.getCommitId();
            }
        }
    }
}
