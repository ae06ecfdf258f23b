/*
 * Model entry for a working file that records the revision info, two reachability values and a
 * local path taken from the model id's key. The repository and the root-level RepositoryEntry
 * returned by getTarget both come from the revision info's repository, and the file status key is
 * always TRACKED.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class WorkingFileEntry extends AbstractModel implements RefreshTarget {
	//-----------------
	//--Private Fields
	//-----------------
	private final RevisionInfo info;
	private final Reachability workTree;
	private final Reachability index;
	private final FsPath localPath;
	
	//------------------
	//--Constructor(s)
	//------------------
	public WorkingFileEntry(@NotNull ModelId uid, @NotNull RevisionInfo info, @NotNull Reachability wt, @NotNull Reachability index) {
		super(uid);
		this.info = info;
		this.workTree = wt;
		this.index = index;
		// Taken once from the id, so getTreeRef returns this same path for the whole life of the
		// entry.
		this.localPath = uid.getKey();
	}
	
	//-----------------------------
	//--Public Non-final Methods
	//----------------------------
	@Override
	public String getPathName() {
		return "";
	}
	
	@Override
	public Reachability getWorkTreeDir() {
		return index;
	}
	
	@Override
	public Reachability getGitDir() {
		return workTree;
	}
	
	@NotNull
	@Override
	public TreeProvider getTarget() {
		// Always points at the repository root rather than at the local path, and builds a new
		// entry on each call.
		return new RepositoryEntry(info.getRepositoryInfo(), FsPath.ROOT);
	}
	
	//---------------------------------
	//--Interface: Refresh-Target
	//--------------------------------
	@NotNull
	@Override
	public RepositoryInfo getRepository() {
		return info.getRepositoryInfo();
	}
	
	@Override
	public FileStatus getKey2() {
		return FileStatus.TRACKED;
	}
	
	@NotNull
	@Override
	public FsPath getTreeRef() {
		return localPath;
	}
	
	//---------------
	//--Java Object
	//---------------
	@Override
	public String toString() {
		// Lists both reachability values and the local path after the id.
		return getId()+"(wt="+workTree+";index="+index+";localPath="+localPath+")";
	}
	
	@NotNull
	public RevisionInfo getInfo() {
		return info;
	}
}
