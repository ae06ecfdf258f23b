package norterex;

import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commit graph of the log window: RepositoryLog loaded as LogInitTask loads it (LogRefsFilter,
 * RootSetManager), laid out as LogGraphPresenter lays it out, and the lanes, edges and ref labels the graph
 * painter draws, checked against git's own parents and refs.
 */
class GitOpsLogGraphTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void lanesOfHistoryWithSeveralBranchesAndMerges() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "branch", "b1");
		git(repo, "branch", "b2");
		write(repo, "m.txt", "1\n");
		dated(repo, "commit", "-m", "main 1");
		git(repo, "checkout", "-q", "b1");
		write(repo, "b1.txt", "1\n");
		dated(repo, "commit", "-m", "b1 1");
		write(repo, "b1.txt", "2\n");
		dated(repo, "commit", "-m", "b1 2");
		git(repo, "checkout", "-q", "b2");
		write(repo, "b2.txt", "1\n");
		dated(repo, "commit", "-m", "b2 1");
		git(repo, "checkout", "-q", "main");
		dated(repo, "merge", "-q", "--no-edit", "b1");
		write(repo, "m.txt", "2\n");
		dated(repo, "commit", "-m", "main 2");
		dated(repo, "merge", "-q", "--no-edit", "b2");
		// b2 goes on after its merge and stays unmerged
		git(repo, "checkout", "-q", "b2");
		write(repo, "b2.txt", "2\n");
		dated(repo, "commit", "-m", "b2 2");
		git(repo, "checkout", "-q", "main");
		git(repo, "tag", "-a", "v1", "-m", "v1", "main~1");

		CommitGraph graph = loadLog(fx, repo, null, null, null);

		// every commit of every branch, parents in git's order, children drawn above parents, each
		// dot in the lane git's own graph draws it in
		Map<String, List<String>> parents = new HashMap<>();
		Map<String, Integer> lanes = new HashMap<>();
		for (String line : git(repo, "log", "--graph", "--all", "--format=%H %P").lines().toList()) {
			int star = line.indexOf('*');
			if (star >= 0) {
				String[] ids = line.replaceAll("^[^0-9a-f]*", "").split(" ");
				parents.put(ids[0], List.of(ids).subList(1, ids.length));
				lanes.put(ids[0], star / 2);
			}
		}
		List<CommitNode> rows = commitRows(graph);
		assertEquals(parents.keySet(), ids(rows));
		// each commit carries the branches and tags that point at it, as git's refs do
		Map<String, Set<String>> refs = new HashMap<>();
		for (String line : git(repo, "for-each-ref", "--format=%(objectname) %(*objectname) %(refname)").lines().toList()) {
			String[] f = line.split(" +");
			refs.computeIfAbsent(f.length == 3 ? f[1] : f[0], k -> new HashSet<>()).add(f[f.length - 1]);
		}
		for (CommitNode node : rows) {
			Set<String> shown = new HashSet<>();
			node.getBranchRows().forEach(row -> shown.add(((BranchRow) row).getRef().getName()));
			assertEquals(refs.getOrDefault(node.getCommitId().toHexString(), Set.of()), shown, node.getCommitId().toHexString());
		}
		for (CommitNode node : rows) {
			String id = node.getCommitId().toHexString();
			List<String> nodeParents = new ArrayList<>();
			for (Object p : node.getChildren()) {
				nodeParents.add(((CommitNode) p).getCommitId().toHexString());
				assertTrue(rows.indexOf(p) > rows.indexOf(node), "parent below child");
			}
			assertEquals(parents.get(id), nodeParents, id);

			// the painter's model: the row, the lane (LayoutInfo's "end row"), one edge to each parent
			GraphLayoutNode layout = node.getLayoutInfo();
			assertEquals(rows.indexOf(node), layout.getStartRow());
			assertEquals(lanes.get(id), layout.getEndRow(), id);
			Set<Object> edgeTargets = new HashSet<>();
			for (Object e : layout.getActiveView()) {
				if (((GraphEdge) e).getFrom() == layout) {
					edgeTargets.add(((GraphEdge) e).getTo().getValue());
				}
			}
			assertEquals(new HashSet<Object>(node.getChildren()), edgeTargets, id);
		}
	}

	private static int clock;

	/**
	 * Adds all and runs git with the next commit time (a minute apart), so commits are ordered by
	 * time alike for git and the program.
	 */
	static synchronized void dated(Path repo, String... args) throws Exception {
		git(repo, "add", "-A");
		List<String> cmd = new ArrayList<>(List.of("git", "-c", "user.name=T", "-c", "user.email=t@e", "-c", "commit.gpgsign=false"));
		cmd.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(repo.toFile()).redirectErrorStream(true);
		String date = "@" + (System.currentTimeMillis() / 1000 + 60 * ++clock) + " +0000";
		builder.environment().put("GIT_AUTHOR_DATE", date);
		builder.environment().put("GIT_COMMITTER_DATE", date);
		Process process = builder.start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), out);
	}

	/** The commit rows of the laid-out graph, without the working tree row. */
	static List<CommitNode> commitRows(CommitGraph graph) {
		List<CommitNode> rows = new ArrayList<>();
		for (Object row : graph.getLayoutNodes()) {
			if (((CommitNode) row).getCommitId() != null) {
				rows.add((CommitNode) row);
			}
		}
		return rows;
	}

	static Set<String> ids(List<CommitNode> rows) {
		Set<String> ids = new HashSet<>();
		rows.forEach(n -> ids.add(n.getCommitId().toHexString()));
		return ids;
	}

	/**
	 * Loads the log of the repository (or of one file, given its path and kind) as LogInitTask and
	 * LogFileFrame.reloadLog load it, and lays it out as LogGraphPresenter does before drawing (there on the
	 * SWT thread, which only the thread check asks for).
	 */
	static CommitGraph loadLog(GitOpsFixture fx, Path repo, @Nullable FsPath file, @Nullable EntryKind kind,
			@Nullable RebaseStrategy textFilter) throws GitException {
		FilePath root = new FilePath(repo);
		GraphSettings settings = new GraphSettings(SettingsSection.create());
		// the repository log detects no renames; a file log window follows renames by default
		RenameFollowMode mode = file == null ? RenameFollowMode.NONE : RenameFollowMode.RENAMES;
		GraphOptions options = new GraphOptions(GraphOptions.DEFAULT_PREFERENCES, mode, false, textFilter);
		RepositoryLog log;
		RootSetManager roots = new RootSetManager(settings, true, NodeAcceptor.DEFAULT,
			new GitFlowBranchSettings(true, new PreferencesImpl(SettingsSection.create())), true);
		try (RepositoryClient client = fx.createClientEnvironment(root)) {
			log = RepositoryLog.create(root, false, kind, NodeAcceptor.DEFAULT, file == null ? FsPath.ROOT : file, null, false, client,
				options, LogUpdater.EMPTY, StatLogger.NO_OP, NetUpdater.NOOP, Flag.NONE);
			// the branch selector of the log set to "Local Branches"
			LogRootSettings rootSettings = new LogRootSettings(SettingsSection.create());
			rootSettings.setRoots(LogRoots.serialize(LogRoots.of(Set.of(RefRootKind.LOCAL_BRANCHES))), null);
			roots.updateRoots(log.getState(), rootSettings, null);
		}
		log.refreshPrepare();
		log.refreshRun(fx, new LogRefsFilter(source -> mode, roots.getAdditionalRoots(), true, Collections.emptySet(), roots, null), options,
			LogProcessor.alwaysFalse(), null, RewriteStrategy.ASIS, TextSetter.NOOP, Flag.NONE);
		CommitGraph graph = log.getGraph();
		graph.layoutGraph(GraphLayoutSettings.fromProperties(), new CommitSorter(settings.getCommitSortOrder(), CommitSorter.getSortMode(), null),
			false, StatLogger.NO_OP);
		return graph;
	}
}
