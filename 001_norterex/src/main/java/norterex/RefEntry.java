/*
 * Immutable base entry holding a source path, a target path, a key derived from the source path
 * with control characters replaced, and the revision info. The target and repository lookups both
 * go through the revision info's repository, and several accessors return the same source path
 * under different names.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shared implementation of entries that map a source path to a target path within a revision.
 */
public class RefEntry implements BaseEntry {
	private final FsPath from;
	private @NotNull final FsPath to;
	private @NotNull final FsPath key;
	private final RevisionInfo info;
	
	//------------------
	//--Constructor
	//------------------
	protected RefEntry(@NotNull FsPath from, @NotNull FsPath to, @NotNull RevisionInfo info) {
		this.from = from;
		this.to = to;
		// Derived once from the source path and exposed only through getTreeRef, while getKey
		// returns the raw source path.
		this.key = PathConverter.replaceControlChars(this.from);
		this.info = info;
		// Runs after all three paths are assigned, so it sees the final values, including the
		// derived key.
		AbstractVcsNode.assertDistinct(from,to,key);
	}
	
	//-------------------------------------
	//--Interface: BaseEntry Methods
	//-------------------------------------
	@Override
	@NotNull
	public final FsPath getKey() {
		return this.from;
	}
	
	@Override
	@NotNull
	public final String getDisplayName() {
		return from.getName();
	}
	
	@Override
	@NotNull
	public final FsPath getPath() {
		return to;
	}
	
	@Override
	@NotNull
	public final RepositoryInfo getRepository() {
		return getInfo().getRepositoryInfo();
	}
	
	@Override
	@NotNull
	public final TreeProvider getTarget() {
		// Builds a new RepositoryEntry on each call, pointing at the target path in the same
		// repository.
		return new RepositoryEntry(getInfo().getRepositoryInfo(), to);
	}
	
	@Override
	@NotNull
	public final FsPath getTreeRef() {
		return key;
	}
	
	//---------------
	//--Java Object
	//---------------
	@Override
	public String toString() {
		return from.getPathString();
	}
	
	public final FsPath getPath2() {
		return from;
	}
	
	@NotNull
	public final FsPath getFileRef() {
		return from;
	}
	
	//----------------------
	//--Accessors
	//----------------------
	@NotNull
	public final FsPath getFromRefCopy() {
		return from;
	}
	
	@NotNull
	public final FsPath getToRef() {
		return to;
	}
	
	@NotNull
	protected final RevisionInfo getInfo() {
		return info;
	}
}
