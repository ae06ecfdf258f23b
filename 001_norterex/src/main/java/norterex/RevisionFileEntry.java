/*
 * Immutable file entry in a revision that extends the source-to-target path mapping with status,
 * index, lock and annotation details. Instances come either from create, which requires a commit
 * status or a path status, or from withAnnotation, which copies an existing entry. Most interface
 * getters return a stored field or read a sub-value from an optional status object, and they yield
 * null when that object is absent.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionFileEntry extends RefEntry implements FileItem, DetailedEntry {
	private final FsPath canonicalRef;
	private final EntryKind sourceInfo;
	private final StatusRequest commitInfo;
	private final IndexNode treeInfo;
	private final GitStatusEntry pathInfo;
	private final LockOutcome lockOutcome;
	private final boolean flagged;
	private final long timestamp;
	private final long length;
	private final Target annotation;
	private final PathChangeKind options;
	
	//------------------
	//--Factory method
	//--------------
	public static RevisionFileEntry create(@NotNull FsPath fromRef,
		@NotNull FsPath toRef,
		@NotNull RevisionInfo info,
		@NotNull EntryKind sourceInfo,
		@Nullable StatusRequest commitInfo,
		@Nullable IndexNode treeInfo,
		@Nullable GitStatusEntry pathInfo,
		@NotNull LockOutcome lockOutcome,
		@Nullable Target annotation,
		boolean flagged,
		long timestamp,
		long length,
		@NotNull PathChangeKind options)
	{
		// The commit status and the path status may each be null, but not both; the tree info and
		// the annotation may be null on their own.
		Assertions.assertTrue(commitInfo != null || pathInfo != null);
		return new RevisionFileEntry(fromRef,  toRef, info, sourceInfo, commitInfo, treeInfo, pathInfo, lockOutcome, flagged, timestamp, length, annotation, options);
	}
	
	//-----------------
	//--Constructor(s)
	//--------------
	static RevisionFileEntry withAnnotation(@NotNull RevisionFileEntry ep, @Nullable Target annotation) {
		// Copies every field of ep except the annotation, so the annotation can be set or cleared
		// without rebuilding the status data. The commit-or-path check is not repeated here,
		// because the private constructor is reached only through create or this copy.
		return new RevisionFileEntry(ep.getFromRefCopy(), ep.getToRef(), ep.getInfo(), ep.sourceInfo, ep.commitInfo, ep.treeInfo, ep.pathInfo, ep.lockOutcome, ep.flagged, ep.timestamp, ep.length, annotation, ep.options);
	}
	
	private RevisionFileEntry(@NotNull FsPath fromRef,
		@NotNull FsPath toRef,
		@NotNull RevisionInfo info,
		@NotNull EntryKind sourceInfo,
		@Nullable StatusRequest commitInfo,
		@Nullable IndexNode treeInfo,
		@Nullable GitStatusEntry pathInfo,
		@NotNull LockOutcome lockOutcome,
		boolean flagged,
		long timestamp,
		long length,
		@Nullable Target annotation,
		@NotNull PathChangeKind options)
	{
		super(fromRef, toRef, info);
		// The base class derives its key from the source path, but this canonical form is derived
		// from the target path and is what getLabelText returns.
		canonicalRef = PathConverter.replaceControlChars(toRef);
		this.sourceInfo = sourceInfo;
		this.commitInfo = commitInfo;
		this.treeInfo = treeInfo;
		this.pathInfo = pathInfo;
		this.lockOutcome = lockOutcome;
		this.flagged = flagged;
		this.timestamp = timestamp;
		this.length = length;
		this.annotation = annotation;
		this.options = options;
	}
	
	@Override @Nullable
	public StatusRequest getKind() {
		return commitInfo;
	}

	@Override @Nullable
	public WorkTreeFileStatus getNameRef() {
		// Null when no commit status was given; otherwise the type read from that status.
		return commitInfo != null ? commitInfo.getType() : null;
	}

	@Override @Nullable
	public IndexStatus getKeyRef() {
		// Both readers of the tree info return null when no tree info was given, and otherwise
		// read from it on each call.
		return treeInfo != null ? treeInfo.getType() : null;
	}

	@Override @Nullable
	public ConflictType getOwner() {
		return treeInfo != null ? treeInfo.getDetail() : null;
	}
	
	@Override @Nullable
	public GitStatusEntry getCategory() {
		return pathInfo;
	}
	
	@Override @Nullable
	public WorkingTreeStatus getStatus() {
		// Null when no path status was given; otherwise the working-tree status read from it.
		return pathInfo != null ? pathInfo.getWorkingTreeStatus() : null;
	}

	@NotNull
	@Override
	public LockOutcome getLockOutcome() {
		return lockOutcome;
	}

	@Override
	public Target getLink() {
		return annotation;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}
	
	@Override @Nullable
	public IndexNode getMode() {
		return treeInfo;
	}

	@Override
	public long getStart() {
		// Returns the timestamp passed at construction unchanged.
		return timestamp;
	}

	@Override
	public long getEnd() {
		return length;
	}

	@NotNull
	@Override
	public PathChangeKind getSource() {
		return this.options;
	}
	
	@NotNull
	@Override
	public BigInteger getCount() {
		// Read from the revision info on each call rather than stored in this entry.
		return getInfo().getSequence();
	}

	@NotNull
	@Override
	public FsPath getLabelText() {
		return canonicalRef;
	}
	
	//-----------------
	//--Accessors
	//-----------------
	@NotNull
	public final EntryKind getSourceInfo() {
		return sourceInfo;
	}
	
	/**
	 * The path the entry was renamed from: the scanners pass the old path of the status as toRef.
	 */
	@NotNull
	public FsPath getOrigPath() {
		return getToRef();
	}
}
