package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Linked worktrees of a repository, read from {@code worktrees/} of its common git dir.
 */
public class LinkedWorktrees {

	private static final Logger2 LOG = Log.getLogger("norterex.core.worktree");

	private final Path commonDir;
	private final WorktreeLocation mainWorkDir;
	@Nullable
	private final CommitRef3 headRef;
	private final List<LinkedWorktree> worktrees;
	private final boolean isMainRepo;
	private final String label;

	/**
	 * Logs and returns {@code null} on a {@link GitException}.
	 */
	@Nullable
	public static LinkedWorktrees openFromRepository(Repository6 repository) {
		try {
			return scan(repository.getGitDir(), repository.getFileSystem());
		} catch (GitException e) {
			LOG.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Logs and returns {@code null} on a {@link GitException}.
	 */
	@Nullable
	public static LinkedWorktrees openFromLocation(GitRepository repository) {
		try {
			return scan(repository.getGitDir(), repository.getOptions());
		} catch (GitException e) {
			LOG.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Scans every entry of {@code worktrees/} in the common git dir; returns {@code null} if there is none.
	 */
	@Nullable
	private static LinkedWorktrees scan(@NotNull Path path, @NotNull ConfigContext config) throws GitException {
		// A root path has no file name and yields no worktrees.
		if (path.getFileName() == null) {
			return null;
		}

		// The scan works on the common git dir, so opening from a linked worktree still lists all
		// siblings.
		Path commonDir = GitRepository.resolveGitDirOrSelf(path, config);
		Path worktreesDir = commonDir.resolve("worktrees");
		if (!Files.isDirectory(worktreesDir)) {
			return null;
		}

		// The main work dir is assumed to be the parent of the common git dir.
		Path mainWorkDirPath = Assertions.requireNotNull(commonDir.getParent());
		List<Path> files;
		try {
			files = FileUtils2.listFiles(worktreesDir);
		} catch (IOException e) {
			throw new GitException(e);
		}
		Set workDirs = new HashSet();
		List worktrees = new ArrayList();
		// Keeps only the first problem text; every later one is still logged by appendMessage.
		String broken = null;
		for (Path dir : files) {
			if (!Files.isDirectory(dir)) {
				continue;
			}
			Path gitdirFile = dir.resolve("gitdir");
			String link = readHeadFile(gitdirFile);
			if (link == null) {
				broken = appendMessage(broken, "File not found: '" + gitdirFile + "'");
				continue;
			}
			Path workDirPath = PathUtils.toPathOrNull(link);
			// A relative gitdir link is resolved against the entry directory holding the gitdir
			// file.
			if (workDirPath != null && !workDirPath.isAbsolute()) {
				workDirPath = gitdirFile.getParent().resolve(workDirPath).normalize();
			}
			// As written, an existing directory at the link target is reported as unexpected, and
			// only non-directory targets proceed.
			if (workDirPath == null || Files.isDirectory(workDirPath)) {
				broken = appendMessage(broken, "Unexpected workdir '" + link + "' at '" + dir + "'");
			} else {
				// The work dir is the parent of the linked path; two entries with the same parent
				// are reported as duplicates and only the first is kept.
				Path repoDir = workDirPath.getParent();
				if (!workDirs.add(repoDir)) {
					broken = appendMessage(broken, "Duplicate workdir '" + link + "' at '" + dir + "'");
				} else {
					CommitRef3 headRef = readHeadRef(dir, config);
					if (headRef == null) {
						broken = appendMessage(broken, "No head ref found for '" + dir + "'");
					} else {
						worktrees.add(new LinkedWorktree(new WorktreeLocation(repoDir, dir), headRef));
					}
				}
			}
		}

		// The head ref of the common dir may be null; the object is built anyway when at least one
		// linked worktree exists.
		CommitRef3 headRef = readHeadRef(commonDir, config);
		// True only when the scanned path is exactly the common dir.
		boolean isMainRepo = Objects.equals(path, commonDir);
		// No linked worktree means null, even if only broken entries were found.
		return worktrees.size() > 0
				? new LinkedWorktrees(path, new WorktreeLocation(mainWorkDirPath, commonDir), headRef, worktrees, isMainRepo, broken)
				: null;
	}

	/**
	 * Resolves the git dir of {@code subRepoPath} and scans it.
	 */
	@Nullable
	public static LinkedWorktrees open(@NotNull Path subRepoPath, ConfigContext context) throws GitException {
		Path gitDir = GitRepository.resolveGitDir(subRepoPath, context);
		if (gitDir == null) {
			return null;
		}
		return scan(gitDir, context);
	}

	/**
	 * Returns the location of the worktree (linked or main) that has {@code headRef} checked out.
	 */
	@Nullable
	public static WorktreeLocation workDirForHead(@NotNull CommitRef3 headRef, @Nullable LinkedWorktrees worktrees) {
		if (worktrees == null) {
			return null;
		}

		// Linked worktrees are checked before the main checkout's head ref.
		LinkedWorktree linkedWorktree = worktrees.findWorktreeByRef(headRef);
		if (linkedWorktree != null) {
			// Skip the entry whose git dir is the scanned path itself
			if (!linkedWorktree.getLocation().getGitDir().equals(worktrees.commonDir)) {
				return linkedWorktree.location;
			}
			// A matching entry located at the scanned path yields null rather than falling through
			// to the main checkout.
			return null;
		}

		return Objects.equals(headRef, worktrees.headRef) ? worktrees.mainWorkDir : null;
	}

	private LinkedWorktrees(@NotNull Path commonDir, @NotNull WorktreeLocation mainWorkDir, @Nullable CommitRef3 headRef, List worktrees, boolean isMainRepo, @Nullable String label) {
		this.commonDir = commonDir;
		this.mainWorkDir = mainWorkDir;
		this.headRef = headRef;
		this.worktrees = worktrees;
		this.isMainRepo = isMainRepo;
		this.label = label;
	}

	/**
	 * Work dir of the main checkout.
	 */
	public Path getMainPath() {
		return mainWorkDir.getWorkDir();
	}

	/**
	 * The open worktree is the main (non-linked) checkout.
	 */
	public boolean isMain() {
		return isMainRepo;
	}

	public Set getWorkDirs() {
		Set dirs = new HashSet();
		for (LinkedWorktree worktree : worktrees) {
			dirs.add(worktree.location.getWorkDir());
		}
		return dirs;
	}

	@Nullable
	public String getLabel() {
		return label;
	}

	/**
	 * @param name name of the worktree's git dir below {@code worktrees/}.
	 */
	@Nullable
	public LinkedWorktree findWorktreeByName(String name) {
		// Returns the first entry whose git dir's last name segment equals name; null if none.
		for (LinkedWorktree worktree : worktrees) {
			if (PathUtils.getName(worktree.location.getGitDir()).equals(name)) {
				return worktree;
			}
		}
		return null;
	}

	/**
	 * Head refs of all linked worktrees.
	 */
	public Set getHeadRefs() {
		Set refs = new HashSet();
		for (LinkedWorktree worktree : worktrees) {
			refs.add(worktree.ref);
		}
		return refs;
	}

	@Nullable
	private LinkedWorktree findWorktreeByRef(@NotNull CommitRef3 headRef) {
		for (LinkedWorktree worktree : worktrees) {
			if (worktree.ref.equals(headRef)) {
				return worktree;
			}
		}
		return null;
	}

	/**
	 * Tries to map a detached {@code head} to a ref through the repository state,
	 * else returns a ref built from {@code head}.
	 */
	@NotNull
	private static CommitRef3 resolveHeadOrFallback(@NotNull String head, @NotNull Path gitdirFile, @NotNull ConfigContext context) {
		try {
			// Any GitException here, from opening or reading, falls back to a ref built from the
			// raw head text.
			// openRepositoryAllowingMissing throws GitException undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			RepositoryLayout location = RepositoryLayout.openRepositoryAllowingMissing(gitdirFile, context.getDir(), true);
			try (GitRepository repository = GitRepository.openRepository(location.getWorktreeDir(), location.getGitDir(), context)) {
				HeadReader headReader = HeadReader.load(repository);
				if (headReader != null) {
					String refName = headReader.getHeadName();
					if (refName != null) {
						return CommitRef3.fromName(refName);
					}
				}
				BisectState bisectState = BisectState.load(repository);
				if (bisectState != null) {
					NamedRef2 startRef = bisectState.getStartRef();
					// During a bisect the start ref is preferred over the detached commit.
					if (startRef instanceof CommitRef3) {
						return (CommitRef3) startRef;
					}
				}
			}
		} catch (GitException e) {
		}
		return CommitRef3.fromName(head);
	}

	private static String appendMessage(@Nullable String message, String additional) {
		LOG.error(additional);
		// The first message wins; later ones are only logged.
		return message != null ? message : additional;
	}

	@Nullable
	private static CommitRef3 readHeadRef(@NotNull Path gitDir, @NotNull ConfigContext context) throws GitException {
		String head = readHeadFile(gitDir.resolve("HEAD"));
		if (head == null) {
			return null;
		}
		// Symbolic heads strip the "ref: " prefix; anything else goes through the detached-head
		// fallback.
		return head.startsWith("ref: ") ? CommitRef3.fromName(head.substring("ref: ".length())) : resolveHeadOrFallback(head, gitDir, context);
	}

	@Nullable
	private static String readHeadFile(Path headFile) throws GitException {
		String content = HeadReader.readTrimmedFile(headFile);
		if (content == null) {
			return null;
		}
		// Only the first line of the file is used; an empty file gives null.
		List lines = StringUtils.splitLines(content, false);
		return lines.size() > 0 ? (String) lines.getFirst() : null;
	}
}
