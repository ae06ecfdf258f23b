package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ahead/behind counts of the branch panel: the commit net walked as BranchOverviewRefresher walks
 * it, and the BranchStatusInfo the panel reads its counts from (BranchTrackingStatus left/right index); and
 * the journal of the working tree window, which draws the ahead and behind commits in lanes
 * (GraphLayout, GraphCommit, LaneTypeResolver).
 */
class GitOpsAheadBehindTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void aheadAndBehindOfTrackingBranches() throws Exception {
		Path repo = divergedFromUpstream();
		// a branch tracking the local branch main, two behind it
		git(repo, "branch", "follower", "main~2");
		git(repo, "branch", "-q", "--set-upstream-to", "main", "follower");
		// a branch without upstream
		git(repo, "branch", "loose", "main~1");
		// a branch pushed without -u: counted against the remote branch of the same name
		git(repo, "push", "-q", "origin", "main~1:refs/heads/topic");
		git(repo, "fetch", "-q", "origin");
		git(repo, "branch", "topic", "main");

		BranchStatusInfo info = (BranchStatusInfo) withCommitNet(repo, (net, view, refs, r) ->
			net.execute(c -> BranchStatusInfo.fromSource(c, GitFlowConfig.fromRepository(r), TagGroupingConfig.fromRepository(r.getHandle()))));

		assertCounts(repo, "main", info, 2, 1);
		assertCounts(repo, "follower", info, 0, 2);
		BranchTrackingStatus topic = info.getStatus(CommitRef3.branchRef("topic"));
		assertEquals(List.of(1, 0), List.of(topic.getLeftIndex(), topic.getRightIndex()));
		BranchTrackingStatus loose = info.getStatus(CommitRef3.branchRef("loose"));
		assertEquals(0, loose == null ? 0 : loose.getLeftIndex() + loose.getRightIndex());
	}

	@SuppressWarnings("unchecked")
	@Test
	void journalOfBranchAndItsUpstream() throws Exception {
		Path repo = divergedFromUpstream();

		List<GraphCommit> rows = journal(repo, 100);
		List<GraphCommit> cut = journal(repo, 1);

		// ahead commits in the first lane, the upstream's own in the next, the common history
		// below; the fork point is drawn bold
		assertEquals(List.of("local 2 AHEAD 0 plain", "local 1 AHEAD 0 plain", "remote side BEHIND 1 plain", "second COMMON 0 bold"),
			describe(rows).subList(0, 4));
		assertEquals("first", rows.getLast().getMessage().trim());
		assertTrue(rows.getLast().isTerminal());
		// with the common lane limited to one commit its line runs on below, drawn as an arrow
		assertEquals("second COMMON 0 arrow", describe(cut).getLast());
		assertEquals(LanePosition.below, cut.getLast().getLanePosition());
	}

	/**
	 * The tracking graph of HEAD's branch as WorkTreeModel builds it (walked to the common commit
	 * limit WorkTreeStateProvider gives), laid out as JournalPanel lays it out.
	 */
	private List<GraphCommit> journal(Path repo, int commonLimit) throws Exception {
		return (List<GraphCommit>) withCommitNet(repo, (net, view, refs, r) -> {
			TrackingGraph graph = (TrackingGraph) net.execute(v -> {
				BranchTracking tracking = BranchTracking.resolve(refs.getHead(), v);
				return TrackingGraph.build(tracking.getUpstream(), tracking.getMerge(), tracking.getRemote(), (ref, config) -> null, commonLimit + 1,
					refs.getRefStore(), net, new CommitInfoLoader(r.getHandle()), GitFlowConfig.fromRepository(r), BisectState.load(r.getHandle()), view, r);
			});
			RepositoryInfo info = RepositoryInfo.openWithDefaults(repo, r, GitOpsFixture.GIT);
			return GraphLayout.layout(graph, RefTarget.of(info, graph.getUpstreamRef()), 100, 100, 100, commonLimit, false, ReachabilityMode.ALL, true);
		});
	}

	/** Message, relation, lane and the dot LaneTypeResolver picks for each row. */
	private static List<String> describe(List<GraphCommit> rows) {
		LaneTypeResolver resolver = new LaneTypeResolver();
		Map<DotPainter, String> dots = Map.of(DotPainter.PLAIN_DOT, "plain", DotPainter.BOLD_DOT, "bold", DotPainter.ARROW_DOT, "arrow",
			DotPainter.EMPTY_DOT, "empty");
		List<String> result = new ArrayList<>();
		for (GraphCommit c : rows) {
			result.add(c.getMessage().trim() + " " + c.getRelation() + " " + c.getLayoutInfo().getEndRow() + " " + dots.get(resolver.resolveLane(c)));
		}
		return result;
	}

	/** main with two commits that origin/main lacks, origin/main with one that main lacks. */
	private Path divergedFromUpstream() throws Exception {
		Path bare = dir.resolve("remote.git");
		git(dir, "init", "-q", "--bare", "-b", "main", bare.toString());
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "a.txt", "second\n");
		commit(repo, "second");
		git(repo, "remote", "add", "origin", bare.toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		// origin/main gets one commit that main lacks, main two that origin/main lacks
		write(repo, "r.txt", "r\n");
		GitOpsLogGraphTest.dated(repo, "commit", "-q", "-m", "remote side");
		git(repo, "push", "-q", "origin", "main");
		git(repo, "reset", "-q", "--hard", "HEAD~");
		write(repo, "l1.txt", "1\n");
		GitOpsLogGraphTest.dated(repo, "commit", "-q", "-m", "local 1");
		write(repo, "l2.txt", "2\n");
		GitOpsLogGraphTest.dated(repo, "commit", "-q", "-m", "local 2");
		return repo;
	}

	private void assertCounts(Path repo, String branch, BranchStatusInfo info, int ahead, int behind) throws Exception {
		// git's own numbers for the same branch
		assertEquals(ahead + " " + behind, git(repo, "rev-list", "--left-right", "--count", branch + "..." + branch + "@{upstream}").replace('\t', ' '));
		BranchTrackingStatus status = info.getStatus(CommitRef3.branchRef(branch));
		assertEquals(ahead, status.getLeftIndex(), branch + " ahead");
		assertEquals(behind, status.getRightIndex(), branch + " behind");
	}

	interface NetJob {
		Object run(CommitNet net, NodeCacheDelegate view, RepoContext4 refs, Repository6 repository) throws Exception;
	}

	/** Brings a commit net up to date with the repository as BranchOverviewRefresher does. */
	private Object withCommitNet(Path repo, NetJob job) throws Exception {
		try (RepositoryClient env = fx.createClientEnvironment(new FilePath(repo))) {
			Repository6 r = env.openRepository();
			GitRepository g = r.getHandle();
			RepoContext4 context = RepoContext4.open(g, true);
			CommitNet net = new CommitNet(NetUpdater.NOOP);
			RepositoryLayout layout = g.getLayout();
			NodeCacheDelegate view = net.createView(NodeCacheRegistry.getInstance().getCommitIndex(layout), SubtreeWalker.forRepository(g));
			net.update(context, Collections.emptySet(), false, view, () -> g, NodeCacheRegistry.getInstance().getRefIndex(layout),
				CommitProgressListener.NOOP, TextSink.NONE);
			return job.run(net, view, context, r);
		}
	}
}
