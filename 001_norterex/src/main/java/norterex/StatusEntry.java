/*
 * RefEntry that also carries a path status; its Model key is the status type, read from the status
 * on each call. Instances are made only through the package-level create, which forwards to the
 * private constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StatusEntry extends RefEntry implements Model, NamedEntry {
	//---------------------
	//--Private Data
	//---------------------
	private final PathStatus status;
	
	//-------------------------------
	//--Constructor(s)/Factory
	//-------------------------------
	static StatusEntry create(@NotNull FsPath ref, FsPath refCopy, @NotNull RevisionInfo info, @NotNull PathStatus status) {
		// ref becomes the source path and refCopy the target path of the underlying RefEntry.
		return new StatusEntry(ref, refCopy, info, status);
	}
	
	private StatusEntry(@NotNull FsPath fromRef, @NotNull FsPath toRef, @NotNull RevisionInfo info, @NotNull PathStatus status) {
		super(fromRef, toRef, info);
		this.status = status;
	}
	
	//----------------------------
	//--Interface: Model Methods
	//----------------------------
	@Override
	public FileStatus getKey2() {
		return status.getType();
	}
	
	//--------------
	//--Accessors
	//--------------
	@NotNull
	public PathStatus getStatus() {
		return status;
	}
}
