package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.gitRaw;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository refresh of the main window (ModelRefresh): the working tree status it scans and
 * the commit graph it builds, as ModelManager starts it for a model without branch data.
 */
class GitOpsRefreshTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private FileEventListener listener = FileEventListener.NO_OP;

	@Test
	void workingTreeStatusOfModifiedStagedUntrackedAndRenamedFiles() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "old.txt", "old content\nline 2\nline 3\n");
		commit(repo, "second");
		write(repo, "a.txt", "changed\n");
		write(repo, "s.txt", "staged\n");
		git(repo, "add", "s.txt");
		write(repo, "u.txt", "untracked\n");
		git(repo, "mv", "old.txt", "new.txt");

		Map<String, RevisionFileEntry> files = entries(refresh(repo));

		assertEquals(WorkTreeFileStatus.MODIFIED, files.get("a.txt").getNameRef());
		assertEquals(IndexStatus.UNCHANGED, files.get("a.txt").getKeyRef());
		assertEquals(IndexStatus.ADDED, files.get("s.txt").getKeyRef());
		assertNull(files.get("s.txt").getLink());
		assertEquals(WorkTreeFileStatus.UNTRACKED, files.get("u.txt").getNameRef());
		// the staged rename pairs the removed and the added side
		Target rename = files.get("new.txt").getLink();
		assertNotNull(rename);
		assertEquals("old.txt", rename.getSourceRef().toRelativeString());
		assertEquals("new.txt", rename.getTargetRef().toRelativeString());
		assertEquals(IndexStatus.REMOVED, files.get("old.txt").getKeyRef());
	}

	@Test
	void negationAfterABroadIgnorePatternShowsTheFileAsUntracked() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, ".gitignore", "*.log\n!keep.log\n");
		write(repo, "keep.log", "kept\n");

		Map<String, RevisionFileEntry> files = entries(refresh(repo));

		assertEquals(WorkTreeFileStatus.UNTRACKED, files.get("keep.log").getNameRef());
	}

	@Test
	void conflictedFileAfterFailedMerge() throws Exception {
		Path repo = GitOpsFixture.divergedRepo(dir);
		gitRaw(repo, 1, "merge", "side");

		RepositoryModel model = refresh(repo);

		assertEquals(IndexStatus.CONFLICTED, entries(model).get("a.txt").getKeyRef());
		assertEquals(RepositoryState.MERGING, model.getRepoInfo().getRepoState());
	}

	@Test
	void commitGraphOfHistoryWithMerge() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side");
		git(repo, "checkout", "-q", "main");
		write(repo, "m.txt", "m\n");
		commit(repo, "main");
		git(repo, "merge", "-q", "--no-edit", "side");
		write(repo, "a.txt", "local change\n");

		CommitGraph graph = refresh(repo).getHeadHolder().getLeft().node;
		// the layout the log view shows: working tree row, then the commits child before parent
		RepositoryModel.updateBranches(graph, PullRequestTimeline.EMPTY, null, false);

		List<?> rows = graph.getLayoutNodes();
		assertEquals(5, rows.size());
		assertNull(((CommitNode) rows.getFirst()).getCommitId());
		CommitNode merge = graph.findNode(Sha1Digest.fromString(git(repo, "rev-parse", "HEAD")));
		assertTrue(merge.isHead());
		assertEquals(2, merge.getChildren().size());
		assertEquals(1, rows.indexOf(merge));
		CommitNode root = graph.findNode(Sha1Digest.fromString(git(repo, "rev-list", "--max-parents=0", "HEAD")));
		assertEquals(4, rows.indexOf(root));
		assertTrue(root.getChildren().isEmpty());
		assertEquals(2, root.getDependents().size());
	}

	@Test
	void scannerReadsIndexVersionFour() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		Files.createDirectories(repo.resolve("d/e"));
		write(repo, "d/e/b.txt", "b\n");
		commit(repo, "second");
		write(repo, "d/e/b.txt", "changed\n");
		write(repo, "i.txt", "intent\n");
		git(repo, "add", "-N", "i.txt");
		Files.delete(repo.resolve("a.txt"));
		// path-compressed entries, and the extended flags of intent-to-add
		git(repo, "update-index", "--index-version", "4");

		Map<String, DetailedStatus> files = new HashMap<>();
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			StatusScanner2 scanner = StatusScanner2.create(ScanResult.of(FsPath.ROOT, ChangeType.INFINITY), client.getWorkTree());
			scanner.scanAndGetState(scanner.getInitializedRanges(), new StatusVisitor() {
				public void onEntryStatus(DetailedStatus status) { files.put(status.getPath().toRelativeString(), status); }
				public void onFileChange(PathStatus entry, ChangeType depth) {}
				public void onContentState(GitStatusEntry entry) {}
				public boolean isCancelled() { return false; }
			});
		}

		assertEquals(WorkTreeFileStatus.MISSING, files.get("a.txt").getWorkingTreeStatus().getType());
		assertEquals(WorkTreeFileStatus.MODIFIED, files.get("d/e/b.txt").getWorkingTreeStatus().getType());
		assertEquals(IndexStatus.INTENT_TO_ADD, files.get("i.txt").getIndexStatus().getType());
	}

	@Test
	void moreLooseRefsThanTheLimitAreReported() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		String head = git(repo, "rev-parse", "HEAD");
		for (int i = 0; i < 101; i++) {
			write(repo, ".git/refs/tags/t" + i, head + "\n");
		}
		List<Path> reported = new java.util.ArrayList<>();
		listener = new NoOpFileEventListener() {
			public void onPathUnignored(Path rootPath, FsPath path) { reported.add(rootPath); }
		};

		refresh(repo);

		assertEquals(List.of(repo), reported);
	}

	@Test
	void changeTimeOnAFileSystemWithoutTheUnixViewIsUnknown() throws Exception {
		try (FileSystem zip = FileSystems.newFileSystem(dir.resolve("w.zip"), Map.of("create", "true"))) {
			Path file = zip.getPath("a.txt");
			Files.writeString(file, "a\n");
			assertEquals(-1L, FileTimes.getChangeTimeNanos(file));
		}
	}

	private RepositoryModel refresh(Path repo) throws GitException {
		ModelSettings options = new ModelSettings() {};
		ModelRefresh refresh = new ModelRefresh(
			ScopeProvider.create(new RenameDetectionSettings(RenameDetectionMode.untrackedMissing)),
			new GraphSettings(SettingsSection.create()),
			location -> NodeCacheRegistry.getInstance().getCommitIndex(location),
			fx.context,
			path -> GitRepository.findWorkingTreeRoot(path, GitExecutable.getConfig(GitOpsFixture.GIT)),
			true, repoInfo -> null, false, NetUpdater.NOOP, listener);
		RepositoryModel start = RepositoryModel.withRepoPaths(RepositoryModel.create(repo, options), new FilePath(repo), options);
		RepositoryModel[] result = new RepositoryModel[1];
		refresh.refresh(start, null, options, true, Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.RECURSIVE)), Flag.NONE,
			(model, finished) -> {
				if (finished) {
					result[0] = model;
				}
			});
		assertFalse(Files.exists(repo.resolve("config")), "repository config written into the working tree");
		return result[0];
	}

	private static Map<String, RevisionFileEntry> entries(RepositoryModel model) {
		Map<String, RevisionFileEntry> files = new HashMap<>();
		for (RevisionFileEntry entry : model.getBranchData().getEntries()) {
			files.put(entry.getLabelText().toRelativeString(), entry);
		}
		return files;
	}
}
