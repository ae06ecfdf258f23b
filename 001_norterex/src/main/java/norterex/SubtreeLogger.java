/*
 * Runs subtree logs on top of SubtreeLogWalker and SubtreeGraphBuilder inside a repository tree
 * check and a QueryRunner query. findSubtreeCommit does a single minimal walk to get the newest
 * commit touching a path. runSubtreeLog keeps a worklist of paths that grows when copy targets of
 * deleted files are found. It re-runs the walk with all roots gathered so far until no new path
 * appears. It then passes the final rows to a LogEntryHandler and reports whether the logged
 * commits form one connected graph.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeLogger {
    private static final Logger2 log = Log.getLogger("norterex.log.core");
    /**
     * Supplies the query context (node lookup and parent refs) that both operations walk over.
     */
    private final QueryRunner repository;

    public SubtreeLogger(QueryRunner repository) {
        this.repository = repository;
    }

    /**
     * Returns the commit of the first built row, or null when no row is produced.
     */
    @Nullable
    public Sha1Digest findSubtreeCommit(@NotNull CheckoutParams params, @NotNull GitRepository repository, @NotNull Defaults monitor) throws GitException {
        return (Sha1Digest) GitRepository.runWithTreeCheck(repository, "the core subtree-log operation", null, repo -> {
            // The root path is rejected, so the walk always targets a real subpath.
            Assertions.assertTrue(!params.getPath().isRoot());
            ObjectHolder holder = new ObjectHolder();
            this.repository.runQuery(j -> {

                j.findNode(params.getCommitId());
                try {
                    Set<CheckoutParams> roots = Collections.singleton(params);
                    SubtreeGraphBuilder graphBuilder2 = new SubtreeGraphBuilder(roots, true, repo);
                    // Primary parent only, no rename following, a stop at additions, no ancestor
                    // search and no deletion reporting keep this walk to the minimum needed for
                    // one row.
                    new SubtreeLogWalker(ParentMode.PRIMARY_PARENT_ONLY, graphBuilder2, RenameFollowMode.NONE, true, 0, false).walk(repo, j, roots, graphBuilder2, monitor);
                    List<SubtreeGraphRow> rows = graphBuilder2.build();
                    // ObjectHolder carries the row out of the query lambda.
                    holder.swapValue(rows.size() > 0 ?  rows.getFirst() : null);
                } catch (IllegalArgumentException e) {
                    throw new GitException(e);
                }
            });


            SubtreeGraphRow row = (SubtreeGraphRow)holder.getValue();
            return (row != null ? row.getCommit() : null);
        });
    }

    /**
     * Each loop pass walks with every root collected so far, so the last pass covers all queued
     * paths. Only that pass's rows reach the handler. The result's changed flag carries the
     * disconnection check.
     */
    public SubtreeLogResult runSubtreeLog(@NotNull Set<Sha1Digest> commitIds,@NotNull FsPath path,@NotNull RenameFollowMode renameDetectionMode,boolean stopAtAddition,int contextLines,ParentMode parentMode,boolean reportDeletions, @Nullable Boolean performTreeCheck,GitRepository repository,LogEntryHandler handler, Defaults monitor) throws GitException {
        return (SubtreeLogResult) GitRepository.runWithTreeCheck(repository, "the core subtree-log operation", performTreeCheck, (repo) -> {
            Set<FsPath> todoSet = new HashSet<>();
            List<FsPath> order = new LinkedList<>();
            order.add(path);
            todoSet.add(path);
            HashSet<CheckoutParams> allRoots = new HashSet<>();
            boolean iterated = false;

            boolean fullIteration = false;
            while(true) {
                FsPath currentPath = order.removeFirst();
                if (fullIteration) {
                    log.info("Running subtree log for " + currentPath);
                }

                ObjectHolder holder = new ObjectHolder();
                Set<Sha1Digest> commitedNodes = new HashSet<>();
                commitIds.forEach((commitId) -> {
                    // Roots accumulate across passes: each pass adds the current path for every
                    // commit id without removing earlier ones.
                    allRoots.add(new CheckoutParams(commitId, currentPath));
                });
                List<SubtreeGraphRow> rows = new ArrayList<>();
                this.repository.runQuery((j) -> {
                    try {
                        SubtreeGraphBuilder graphBuilder2 = new SubtreeGraphBuilder(allRoots, false, repo);
                        // ALL_PARENTS walks into a BatchLayout first and replays it into the graph
                        // builder; other modes feed the builder directly.
                        if (parentMode == ParentMode.ALL_PARENTS) {
                            BatchLayout layout = new BatchLayout();
                            holder.swapValue((new SubtreeLogWalker(parentMode, layout, renameDetectionMode, stopAtAddition, contextLines, reportDeletions)).walk(repo, j, allRoots, layout, monitor));
                            layout.replay(graphBuilder2);
                        } else {
                            holder.swapValue((new SubtreeLogWalker(parentMode, graphBuilder2, renameDetectionMode, stopAtAddition, contextLines, reportDeletions)).walk(repo, j, allRoots, graphBuilder2, monitor));
                        }

                        List<SubtreeGraphRow> graphRows = graphBuilder2.build();
                        rows.addAll(graphRows);
                    } catch (IllegalArgumentException e) {
                        throw new GitException(e);
                    }
                });
                // Edges are stored in both directions so the connectivity search can move from
                // child to parent and back.
                MultiMap<Sha1Digest, Sha1Digest> allEdges = MultiMap.newSetMultimap();

                Sha1Digest commitId;
                Iterator rowIterator = rows.iterator();

                while (rowIterator.hasNext()) {
                    SubtreeGraphRow row = (SubtreeGraphRow)rowIterator.next();
                    commitId = row.getCommit();
                    commitedNodes.add(commitId);
                    Iterator parentIterator = Arrays.asList(row.getParents()).iterator();

                    while (parentIterator.hasNext()) {
                        Sha1Digest parent = (Sha1Digest)parentIterator.next();
                        allEdges.put(commitId, parent);
                        allEdges.put(parent, commitId);
                    }
                }

                HeaderData data = (HeaderData)holder.getNonNullValue();
                Set<FsPath> newPaths = (Set<FsPath>)data.c;
                // Copy targets are queued in hierarchy order. Any path not seen before forces
                // another pass, even if the queue was otherwise empty.
                if (reportDeletions && newPaths.size() >= 1) {
                    boolean added = false;
                    Iterator pathIterator = CollectionUtils.sortedCopy(newPaths, FsPathComparator.hierarchy).iterator();
    
                    while(pathIterator.hasNext()) {
                        FsPath newPath = (FsPath)pathIterator.next();
                        boolean newAdded = todoSet.add(newPath);
                        if (newAdded) {
                            order.add(newPath);
                        }

                        added |= newAdded;
                    }

                    if (added) {
                        iterated = true;
                        if (!fullIteration) {
                            log.info("Ran subtree log for " + currentPath + ", iterating up now");
                            fullIteration = true;
                        }
                        continue;
                    }
                }

                // Paths still queued get their own pass before any output is produced.
                if (!order.isEmpty()) {
                    continue;
                }

                rowIterator = rows.iterator();
    
                while(rowIterator.hasNext()) {
                    SubtreeGraphRow row = (SubtreeGraphRow)rowIterator.next();
                    handler.handleLogEntry(row);
                }
    
                // commitedNodes holds only the final pass's commits, because it is recreated each
                // pass.
                boolean disconnected = isDisconnected(commitedNodes, allEdges);
                // This set is the walker's copy-path set, trimmed here to targets that were never
                // queued.
                newPaths.removeAll(todoSet);
                return new SubtreeLogResult(disconnected, newPaths, (Integer)data.b, ((UpdateCounts)data.d).getCommitCount(), (Integer)data.a, iterated);
            }
        });
    }

    // true if not all logged commits are reachable from the first one via parent/child edges
    private static boolean isDisconnected(Set<Sha1Digest> commitedNodes, MultiMap<Sha1Digest, Sha1Digest> edges) {
        // With no logged commits there is nothing to split, so the result is false.
        if (commitedNodes.isEmpty()) {
            return false;
        } else {
            Set<Sha1Digest> visited = new HashSet();
            LinkedList<Sha1Digest> pending = new LinkedList();
            // Starts a breadth-first search from an arbitrary logged commit; parents not
            // themselves logged can still connect two commits. For example, A to P and C to P link
            // A and C, while A to B plus an isolated C gives true.
            pending.add(commitedNodes.iterator().next());

            while(!pending.isEmpty()) {
                Sha1Digest node = pending.removeFirst();
                boolean newlyAdded = visited.add(node);
                if (newlyAdded) {
                    pending.addAll(((MultiMap)edges).get(node));
                }
            }

            return !visited.containsAll(commitedNodes);
        }
    }


}
