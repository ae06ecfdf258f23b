package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file changed by a commit, as listed in the files of that commit: its path, kind and change,
 * the rename it comes from, and the two locations compared.
 */
public abstract class BaseCommitNode implements FileItem {
	@NotNull
	private final RepoPaths repository;
	@NotNull
	private final FsPath path;
	@NotNull
	private final EntryKind kind;
	@NotNull
	private final FileChangeStatus changeType;
	@Nullable
	private final RenameInfo renameInfo;
	@NotNull
	private final NodePair nodes;

	protected BaseCommitNode(@NotNull RepoPaths repository, @NotNull FsPath path, @NotNull EntryKind kind, @NotNull FileChangeStatus changeType, @Nullable RenameInfo renameInfo, @NotNull NodePair nodes) {
		this.repository = repository;
		this.path = path;
		this.kind = kind;
		this.changeType = changeType;
		this.renameInfo = renameInfo;
		this.nodes = nodes;
	}

	@NotNull
	@Override
	public RepoPaths getRepository() {
		return repository;
	}

	@NotNull
	@Override
	public FsPath getFileRef() {
		return path;
	}

	@NotNull
	@Override
	public FsPath getTreeRef() {
		return path;
	}

	@NotNull
	public FsPath getPath() {
		return path;
	}

	@NotNull
	public FsPath getId() {
		return path;
	}

	@NotNull
	public FsPath getRevision() {
		return path;
	}

	@NotNull
	public RepoPaths getRepo() {
		return repository;
	}

	@NotNull
	public EntryKind getKind() {
		return kind;
	}

	/**
	 * How the commit changed the file.
	 */
	@NotNull
	public FileChangeStatus getRefs() {
		return changeType;
	}

	/**
	 * The rename or copy the file comes from; null when it has none.
	 */
	@Nullable
	public RenameInfo getParent() {
		return renameInfo;
	}

	/**
	 * The location of the files and the commit they are compared with.
	 */
	@NotNull
	public NodePair getInfo() {
		return nodes;
	}
}
