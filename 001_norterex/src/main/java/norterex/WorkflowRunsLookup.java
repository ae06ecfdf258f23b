/*
 * Finds recent workflow runs for a set of refs and pull request heads. create lists the
 * repository's workflows once. findRuns then queues one task per allowed workflow and ref on a
 * shared thread pool, and each task asks for runs with a count of 1 and then 100. Tasks write into
 * shared multimaps under one lock and count down a latch. The caller waits on the latch, then
 * checks cancellation before returning both maps.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class WorkflowRunsLookup {
    private static final Logger2 log = Log.getLogger("norterex.github");

    private final List<GitHubNamedKey> runs;
    private final @NotNull ReusableThreadPool executor;

    public static WorkflowRunsLookup create (
        final @NotNull GitHubRepository repository,
        final @NotNull GitHubApiClient connection,
        final @NotNull ReusableThreadPool myExecutorService
    ) throws GitException {
        final GitHubWorkflows workflows = new GitHubWorkflows(repository, connection);
        final List<GitHubNamedKey> dups;
        try {
            // I/O failures become GitException, and JSON cancellation becomes Cancellation.
            dups = workflows.listWorkflows();
        } catch (final IOException err) {
            throw new GitException(err);
        } catch (final JsonCancelledException err) {
            throw new Cancellation(err);
        }
        return new WorkflowRunsLookup(dups, myExecutorService);
    }

    private WorkflowRunsLookup (
        final List<GitHubNamedKey> workflows,
        final @NotNull ReusableThreadPool executorService
    ) {
        this.runs = workflows;
        this.executor = executorService;
    }

    /**
     * Looks up the recent workflow runs for the given refs and pull request heads in parallel on the executor.
     *
     * @return the runs by ref and the pull request runs by head info.
     */
    public Pair<MultiMap<CommitRef3, WorkflowRun>, MultiMap<HeadInfoImpl, WorkflowRun>> findRuns (
        final @NotNull GitHubRepository repository,
        final @NotNull GitHubApiClient connection,
        final @NotNull Set<CommitRef3> refsToQuery,
        final @NotNull Set<HeadInfoImpl> headInfos,
        final @NotNull WorkflowFilter workflowFilter,
        final @NotNull Defaults defaults
        ) throws Cancellation{
        // Workflows are filtered by name on each call; if none pass, two empty ordered multimaps
        // are returned without queuing any task.
        final List<@NotNull GitHubNamedKey> workflows = runs.stream()
                .filter(workflow -> workflowFilter.isWorkflowAllowed(workflow.getName()))
                .collect(Collectors.toList());

        if (workflows.isEmpty()) {
            return new Pair<>(MultiMap.newOrderedMultimap(), MultiMap.newOrderedMultimap());
        }

        final MultiMap<CommitRef3, WorkflowRun> dst = MultiMap.newSetMultimap();
        final MultiMap<HeadInfoImpl, WorkflowRun> srcRefRuns = MultiMap.newSetMultimap();
        final MultiMap<CommitRef3, HeadInfoImpl> refToInfo = MultiMap.newSetMultimap();

        final Set<CommitRef3> refsWithInfosSet = new HashSet<>();
        // refToInfo groups head infos by ref, because several pull request heads can share one
        // ref.
        for (final HeadInfoImpl prev : headInfos) {
            final CommitRef3 stringRef = prev.getRef();
            refsWithInfosSet.add(stringRef);
            refToInfo.put(stringRef, prev);
        }

        // This is the sorted union of plain refs and the refs of head infos; a ref in both sets
        // gets one task per workflow, and that task may fill both maps.
        final List<CommitRef3> allRefs = CollectionUtils.sortedCopy(CollectionUtils.union(refsToQuery, refsWithInfosSet), FullNameComparator.INSTANCE);


        // There is one count per task; for example 2 workflows and 3 refs give 6. countDown sits
        // in finally, so every early return or exception still releases the waiting caller.
        final CountDownLatch synchronizer = new CountDownLatch(workflows.size() * allRefs.size());

        for (final GitHubNamedKey w : workflows) {
            for (final var r : allRefs) {
                executor.execute(() -> {
                    try {
                        // needRefRun and needPullRequestRun are local to the task and say which of
                        // the two maps this ref still needs a run for.
                        boolean needRefRun = refsToQuery.contains(r);

                        boolean needPullRequestRun = refsWithInfosSet.contains(r);

                        // Query with 1, then with 100, before giving up.
                        int factor = 0;

                        {
                            final GitHubWorkflows workflows1 = new GitHubWorkflows(repository, connection);

                            try {
                                // factor goes from 0 to 1 on the first pass and from 1 to 100 on
                                // the second. A third pass logs a warning and ends the task, so
                                // listRuns is called at most twice.
                                while (needRefRun || needPullRequestRun) {
                                    if (factor == 0) {
                                        factor = 1;
                                    }
                                    else if (factor == 1) {
                                        factor = 100;
                                    }
                                    else {
                                        log.warn("Could not find run for '" + r + "' in recent results (" +
                                            "needRefRun="
                                            + needRefRun + ";" +
                                            "needPullRequestRun=" + needPullRequestRun +
                                            ") ... giving up");

                                        return;
                                    }

                                    try {
                                        // A cancellation ends the task quietly; the caller's final
                                        // checkCancelled reports it.
                                        defaults.checkCancelled();
                                    } catch (Cancellation e) {
                                        return;
                                    }

                                    final List<WorkflowRun> fixme = workflows1.listRuns(w, r, factor);

                                    // Every task locks the same allRefs list, which serializes all
                                    // writes to the shared multimaps.
                                    synchronized (allRefs) {
                                        for (var theRun : fixme) {
                                            Assert.isTrue(theRun.getRef().equals(r));

                                            // The first pull request run clears needPullRequestRun
                                            // and is stored for each head info of this ref whose
                                            // head commit equals the run's commit. If none match,
                                            // nothing is stored, yet the flag stays cleared. The
                                            // first non-pull-request run is stored for the ref
                                            // itself.
                                            if (theRun.isPullRequest() && needPullRequestRun) {
                                                needPullRequestRun = false;
                                                for (final var h : refToInfo.get(r)) {
                                                    if (theRun.getCommit().equals(h.getHead())) {
                                                        srcRefRuns.put(h, theRun);
                                                    }
                                                }
                                            }
                                            else if (!theRun.isPullRequest() && needRefRun) {
                                                needRefRun = false;
                                                dst.put(r, theRun);
                                            }
                                        }
                                    }
                                }
                            } catch (final IOException | JsonCancelledException err) {
                                // Failures are only logged; the task ends and leaves no entry for
                                // its ref.
                                log.error(err.getMessage());
                            }
                        }
                    }
                    finally {
                        synchronizer.countDown();
                    }
                });
            }
        }

        try {
            // Blocks until every task has counted down; an interrupt becomes a Cancellation.
            synchronizer.await();
        } catch (InterruptedException e) {
            throw new Cancellation(e);
        }

        // Throws Cancellation if cancellation happened while the tasks ran, so partial results
        // from tasks that stopped early are not returned.
        defaults.checkCancelled();
        return new Pair<>(dst, srcRefRuns);
    }
}
