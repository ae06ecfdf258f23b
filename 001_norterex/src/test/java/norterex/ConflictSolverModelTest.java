package norterex;

import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.gitRaw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Conflict Solver's model side without its window: the stages of a conflicted file read from
 * the index ({@link ConflictSolver}), the three panes it builds from them
 * ({@link ConflictSolverWindow#merge}) and resolving by taking ours or theirs
 * ({@link ConflictResolveAction}), over merges made with the real git.
 */
class ConflictSolverModelTest {

	@TempDir
	Path dir;
	private final GitOpsFixture fx = new GitOpsFixture();

	/** What the solver is handed for the file: left, right, result and base. */
	private ConflictFileSet solve(Path repo, String file) throws Exception {
		ConflictFileSet[] handed = new ConflictFileSet[1];
		PathConflictResolver solver = new PathConflictResolver() {
			public boolean canHandle(String path) { return true; }
			public EdtTask resolve(TaskContext context, ConflictFileSet files, CommandContext operations, ShellScope scope) {
				handed[0] = files;
				return null;
			}
		};
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			ConflictSolver.solve(new ChangedEvent(new FilePath(repo), FsPath.fromPath(file)), client, solver, null, GitOpsFixture.SCOPE);
		}
		return handed[0];
	}

	private void resolve(Path repo, ResolveChoice choice, String... files) throws Exception {
		List<TaskContext> entries = java.util.Arrays.stream(files).map(f -> (TaskContext) new ChangedEvent(new FilePath(repo), FsPath.fromPath(f))).toList();
		fx.run(new ConflictResolveAction(entries, choice, true, false, GitOpsFixture.SCOPE));
	}

	@Test
	void solverShowsOursResultAndTheirsAndTakesTheirs() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		GitOpsFixture.write(repo, "a.txt", "one\ntwo\nthree\n");
		GitOpsFixture.commit(repo, "base");
		git(repo, "checkout", "-q", "-b", "side");
		GitOpsFixture.write(repo, "a.txt", "one\nSIDE\nthree\n");
		GitOpsFixture.commit(repo, "side");
		git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "a.txt", "one\nMAIN\nthree\n");
		GitOpsFixture.commit(repo, "main");
		gitRaw(repo, 1, "merge", "side");

		ConflictFileSet files = solve(repo, "a.txt");
		assertEquals("one\nMAIN\nthree\n", Files.readString(files.getBasePath()));
		assertEquals("one\nSIDE\nthree\n", Files.readString(files.getLeftPath()));
		assertEquals(repo.resolve("a.txt"), files.getRightPath());
		assertEquals("one\ntwo\nthree\n", Files.readString(files.getMergePath()));
		assertEquals(List.of("main", "side", "Working Tree"),
				List.of(files.getBaseName().split(" ")[0], files.getLeftName().split(" ")[0], files.getRightName()));

		ReaderFactory utf8 = in -> new InputStreamReader(in, StandardCharsets.UTF_8);
		ConflictFiles conflict = new ConflictFiles(files.getBasePath(), files.getBaseName(), files.getLeftPath(), files.getLeftName(),
				files.getRightPath(), files.getRightName(), files.getMergePath(), utf8, utf8, utf8, utf8);
		MergeSidesInfo panes = (MergeSidesInfo) ConflictSolverWindow.merge(conflict, true).first;
		assertEquals(List.of("one\n", "MAIN\n", "three\n", ""), panes.getLeftItems());
		assertEquals(List.of("one\n", "<<<<<<< HEAD\n", "MAIN\n", "=======\n", "SIDE\n", ">>>>>>> side\n", "three\n", ""), panes.getBaseItems());
		assertEquals(List.of("one\n", "SIDE\n", "three\n", ""), panes.getRightItems());
		// the base-changes view shows the merge base in the middle
		MergeSidesInfo baseChanges = (MergeSidesInfo) ConflictSolverWindow.mergeFiles(conflict, false, conflict.getMergePath(), conflict.getMergeContent()).first;
		assertEquals(List.of("one\n", "two\n", "three\n", ""), baseChanges.getBaseItems());

		resolve(repo, ResolveChoice.THEIRS, "a.txt");
		assertEquals("one\nSIDE\nthree\n", Files.readString(repo.resolve("a.txt")));
		assertEquals("M  a.txt", git(repo, "status", "--short"));
	}

	@Test
	void addedByBothHasEmptyBaseAndTakingOursRemovesWhatWeDeleted() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		GitOpsFixture.write(repo, "d.txt", "keep\n");
		GitOpsFixture.commit(repo, "base");
		git(repo, "checkout", "-q", "-b", "side");
		GitOpsFixture.write(repo, "n.txt", "side new\n");
		GitOpsFixture.write(repo, "d.txt", "changed on side\n");
		GitOpsFixture.commit(repo, "side");
		git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "n.txt", "main new\n");
		Files.delete(repo.resolve("d.txt"));
		GitOpsFixture.commit(repo, "main");
		gitRaw(repo, 1, "merge", "side");
		assertEquals("DU d.txt\nAA n.txt", git(repo, "status", "--short"));

		ConflictFileSet added = solve(repo, "n.txt");
		assertEquals(List.of("main new\n", "side new\n", ""),
				List.of(Files.readString(added.getBasePath()), Files.readString(added.getLeftPath()), Files.readString(added.getMergePath())));
		ConflictFileSet deleted = solve(repo, "d.txt");
		assertEquals(List.of("", "changed on side\n", "keep\n"),
				List.of(Files.readString(deleted.getBasePath()), Files.readString(deleted.getLeftPath()), Files.readString(deleted.getMergePath())));

		resolve(repo, ResolveChoice.OURS, "d.txt", "n.txt");
		assertEquals("", git(repo, "status", "--short"));
		assertEquals("main new\n", Files.readString(repo.resolve("n.txt")));
		assertFalse(Files.exists(repo.resolve("d.txt")));
	}
}
