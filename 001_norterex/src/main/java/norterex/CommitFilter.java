package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a commit of one repository would take: the staged, unstaged and untracked files, the index
 * they were read from, whether the last commit is amended and whether committing is possible.
 */
public final class CommitFilter {
	@NotNull
	private final RepoPaths repository;
	@Nullable
	private final RepoIndex repoIndex;
	@NotNull
	private final Set<FsPath> staged;
	@NotNull
	private final Set<FsPath> unstaged;
	@NotNull
	private final Set<FsPath> untracked;
	private final boolean amend;
	private final boolean commitEnabled;

	/**
	 * The files of the working tree model: staged are those whose index differs from HEAD,
	 * unstaged the tracked ones whose working tree differs from the index, untracked the others.
	 */
	@NotNull
	public static CommitFilter of(@NotNull RefSelector model, boolean amend) {
		final Set<FsPath> staged = new HashSet<>();
		final Set<FsPath> unstaged = new HashSet<>();
		final Set<FsPath> untracked = new HashSet<>();
		for (RevisionFileEntry entry : model.getEntries()) {
			final WorkTreeFileStatus workTreeStatus = entry.getNameRef();
			if (IndexStatus.isChanged(entry.getKeyRef())) {
				staged.add(entry.getPath());
			}
			if (workTreeStatus == WorkTreeFileStatus.UNTRACKED) {
				untracked.add(entry.getPath());
			}
			else if (workTreeStatus != WorkTreeFileStatus.IGNORED && WorkTreeFileStatus.isChanged(workTreeStatus)) {
				unstaged.add(entry.getPath());
			}
		}
		return new CommitFilter(model.getRoot(), model.getIndex(), staged, unstaged, untracked, amend, amend || !staged.isEmpty());
	}

	public CommitFilter(@NotNull RepoPaths repository, @Nullable RepoIndex repoIndex, @NotNull Set<FsPath> staged, @NotNull Set<FsPath> unstaged, @NotNull Set<FsPath> untracked, boolean amend, boolean commitEnabled) {
		this.repository = repository;
		this.repoIndex = repoIndex;
		this.staged = Collections.unmodifiableSet(new HashSet<>(staged));
		this.unstaged = Collections.unmodifiableSet(new HashSet<>(unstaged));
		this.untracked = Collections.unmodifiableSet(new HashSet<>(untracked));
		this.amend = amend;
		this.commitEnabled = commitEnabled;
	}

	@NotNull
	public RepoPaths getRepoPath() {
		return repository;
	}

	/**
	 * Null when the files were not read from an index.
	 */
	@Nullable
	public RepoIndex getRepoIndex() {
		return repoIndex;
	}

	@NotNull
	public Set<FsPath> getStaged() {
		return staged;
	}

	@NotNull
	public Set<FsPath> getUnstaged() {
		return unstaged;
	}

	@NotNull
	public Set<FsPath> getUntracked() {
		return untracked;
	}

	public boolean isAmend() {
		return amend;
	}

	public boolean isCommitEnabled() {
		return commitEnabled;
	}
}
