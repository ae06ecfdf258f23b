/*
 * Rebuilds a running git bisect from files in the git directory: load confirms the bisecting
 * state, reads BISECT_START for the start ref and BISECT_LOG for the good and bad marks, and
 * builds a read-only snapshot. Every failure returns null instead of throwing.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectState {
	private static final Logger2 LOG = Log.getLogger("norterex.core.bisect");
	private final NamedRef2 startRef;
	private final Sha1Digest head;
	private final List goodCommits;
	private final List badCommits;
	/**
	 * Set when any log line fails to parse; it makes isUntestedCommit return false for every
	 * commit.
	 */
	private final boolean hasErrors;

	@Nullable
	public static BisectState load(GitRepository repository) {
		try {
			// getRepositoryState throws GitException undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			if (repository.getRepositoryState() != OperationInProgress.BISECTING)
				return null;
		} catch (GitException e) {
			LOG.error(e.getMessage());
			return null;
		}
		try {
			// If either file reads as null, load returns null without logging.
			String ref = HeadReader.readTrimmedFile(repository.getGitDir().resolve("BISECT_START"));
			if (ref == null)
				return null;
			NamedRef2 startRef;
			// The start file holds either a commit id or a branch name; only the id form goes
			// through applyReplacement.
			if (ObjectIds.isValidId(ref)) {
				startRef = new DigestLabel(repository.applyReplacement(ObjectIds.parseId(ref)));
			} else {
				startRef = CommitRef3.branchRef(ref);
			}

			Path bisectLogFile = repository.getGitDir().resolve("BISECT_LOG");
			String log = HeadReader.readTrimmedFile(bisectLogFile);
			if (log == null)
				return null;
			// A GitException from resolving the start ref is logged by the catch below.
			Sha1Digest head = repository.resolveRevisionOrFail(startRef);

			List goodCommits = new ArrayList();
			List badCommits = new ArrayList();

			boolean hasErrors = false;

			// Comment lines and the bare start line are skipped. A good or bad line with an
			// unparsable id falls through every check to the warning, so "git bisect good xyz"
			// sets hasErrors.
			for (String line : StringUtils.splitLines(log, false)) {
				if (line.startsWith("#") || line.equals("git bisect start")) {
					continue;
				}
				if (line.startsWith("git bisect good ")) {
					Sha1Digest commit = ObjectIds.parseIdOrNull(line.substring("git bisect good ".length()));
					if (commit != null) {
						goodCommits.add(repository.applyReplacement(commit));
						continue;
					}
				}
				if (line.startsWith("git bisect bad ")) {
					Sha1Digest commit = ObjectIds.parseIdOrNull(line.substring("git bisect bad ".length()));
					if (commit != null) {
						badCommits.add(repository.applyReplacement(commit));
						continue;
					}
				}
				LOG.warn("Unsupported line: " + line + " in " + PathUtils.getAbsolutePath(bisectLogFile));
				hasErrors = true;
			}

			return new BisectState(startRef, head, goodCommits, badCommits, hasErrors);
		} catch (GitException e) {
			LOG.error(e.getMessage());
			return null;
		}

	}

	private BisectState(@NotNull NamedRef2 startRef, @NotNull Sha1Digest head, List goodCommits, List badCommits, boolean hasErrors) {
		this.startRef = startRef;
		this.head = head;
		this.goodCommits = goodCommits;
		this.badCommits = badCommits;
		this.hasErrors = hasErrors;
	}

	@NotNull
	public NamedRef2 getStartRef() {
		return this.startRef;
	}
	
	@NotNull
	public Sha1Digest getHead() {
		return this.head;
	}
	
	public List getGoodCommits() {
		return Collections.unmodifiableList(this.goodCommits);
	}

	public List getBadCommits() {
		return Collections.unmodifiableList(this.badCommits);
	}

	/**
	 * True once at least one good commit and one bad commit are recorded.
	 */
	public boolean isComplete() {
		return this.goodCommits.size() > 0 && this.badCommits.size() > 0;
	}

	public boolean isUntested(@Nullable Sha1Digest commit) {
		return isUntestedCommit(commit);
	}

	/**
	 * A null commit counts as untested unless the log had errors; in that case every commit, null
	 * included, reports false.
	 */
	public boolean isUntestedCommit(@Nullable Sha1Digest commit) {
		if (this.hasErrors)
			return false;
		return commit == null || !this.goodCommits.contains(commit) && !this.badCommits.contains(commit);
	}
}
