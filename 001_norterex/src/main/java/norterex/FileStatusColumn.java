/*
 * Renders the name column of a file list: the name for one side of a change, optional rename and
 * duplicate notes, a status icon and a detail text. Static methods decide the outcome. matchesSide
 * tells whether a rename link belongs to the side shown, baseIcon picks an icon from staged state,
 * worktree state and link, lockedIcon swaps in an LFS variant, and submoduleIcon covers entries
 * that carry a submodule status. appendStatusDetails writes rename origins and LFS lock
 * information into a sink, formatting dates through the provider held by the column.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileStatusColumn extends NamedNodeComparator {
	/**
	 * A non-null submodule status routes to submoduleIcon, where the LFS flags, worktree file
	 * status, link and side play no part; otherwise the file icon receives the LFS treatment.
	 */
	public static IconProvider statusIcon(@Nullable IndexStatus changeStatus, @Nullable  WorkTreeFileStatus fileStatus, @Nullable WorkingTreeStatus subStatus, @NotNull LockOutcome flags, @Nullable Target link, @NotNull ResetScope side) {
		if( flags == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		if( subStatus != null ) {
			return submoduleIcon(changeStatus, subStatus);
		}
		else {
			return lockedIcon(changeStatus, fileStatus, flags, link, side);
		}
	}

	/**
	 * The index side reads getLabelText; any other side, mixed included, reads getTreeRef.
	 */
	public static FsPath getSideRevision(@NotNull DetailedEntry entry, @NotNull ResetScope side) {
		if( entry == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		if( side == ResetScope.index ) {
			return entry.getLabelText();
		}
		else {
			return entry.getTreeRef();
		}
	}

	/**
	 * Writes the origin of a non-recursive link first and the LFS state second; a recursive or
	 * null link with an LFS state of none writes nothing.
	 */
	public static void appendStatusDetails(@Nullable IndexNode mode, @Nullable StatusRequest token,
										   @NotNull LockOutcome flags, @Nullable Target link, @NotNull ValueSink sink, @NotNull DateFormatProvider repos) {

		if( flags == null ) {
			throw new IllegalArgumentException();
		}
		if( sink == null ) {
			throw new IllegalArgumentException();
		}
		if( repos == null ) {
			throw new IllegalArgumentException();
		}

		// Example: a link from a/x.txt to b/y.txt writes the "Moved from" label with a, then the
		// "Renamed from" label with x.txt; a move out of the root directory shows "." as the old
		// folder.
		if( link != null && !link.isRecursive() ) {
			FsPath oldPath = link.getSourceRef();
			FsPath newPath = link.getTargetRef();
			FsPath oldDir = oldPath.requireParent();
			FsPath newDir = newPath.requireParent();
			if( !Objects.equals(oldDir, newDir) ) {
				Tooltip.writeLabel("Moved from", sink);
				sink.getLogger(oldDir.isRoot() ? "." : oldDir.toRelativeString());
			}
			String oldFileName = oldPath.getName();
			if( !Objects.equals(oldFileName, newPath.getName()) ) {
				sink.setIndex(1);
				Tooltip.writeLabel("Renamed from", sink);
				sink.getLogger(oldFileName);
			}
		}
		FailureHandling state = flags.getState();
		if( state != FailureHandling.none ) {
			sink.setIndex(1);
			LfsLock lock = flags.getLock();
			// A lock is reported whenever one exists, even if the state is not lockable; without a
			// lock, only the lockable state gets the lock hint.
			if( state == FailureHandling.lockable || lock != null ) {
				if( lock != null ) {
					sink.getLogger("File is locked (using Git-LFS) by ");
           			// A local lock names "yourself", and a remote lock without an owner shows
           			// "<unknown>"; the lock time is formatted by the provider's date format.
           			if( lock.isLocal() ) {
           			    sink.setPath("yourself");
           			}
           			else {
           			    String lockedBy = lock.getOwner();
           			    sink.setPath(lockedBy != null ? lockedBy : "<unknown>");
           			}
		            sink.getLogger(" since ");
		            sink.getLogger(repos.getDateFormat().format(lock.getLockedAt()));
		            sink.getLogger(".");
				}
				else {
					sink.getLogger("File can be locked by Git-LFS.");
				}
			}
			else if( state == FailureHandling.expected ) {
		        sink.getLogger("File should be handled as Git-LFS object according to gitattributes, but it's actually a plain blob. This indicates an inconsistency which is probably not intended.");
			}
			else if( state == FailureHandling.unexpanded ) {
		        sink.getLogger("File is an LFS object, which is not locally expanded. This indicates a problem with the LFS filter.");
			}
			else if( state == FailureHandling.handled ) {
		        sink.getLogger("File is handled as Git-LFS object.");
			}
			else {
				// Any FailureHandling value not matched above is raised as a BugException.
				throw new BugException();
			}
		}
	}

	public static TableModel createColumn(@NotNull DateFormatProvider repos0, @NotNull ResetScope side) {
		if( repos0 == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		return new FileStatusColumn("Name", repos0, side);
	}

	/**
	 * Keeps only CONFLICTED and INTENT_TO_ADD; every other value, null included, becomes
	 * UNCHANGED, so MODIFIED maps to UNCHANGED.
	 */
	@NotNull
	public static IndexStatus normalizeState(@Nullable IndexStatus state) {
		return (state == IndexStatus.CONFLICTED || state == IndexStatus.INTENT_TO_ADD) ? state : IndexStatus.UNCHANGED;
	}

	/**
	 * A null display name counts as not renamed.
	 */
	public static boolean hasRenamedFrom(DetailedEntry model) {
		String oldName = model.getDisplayName();
		String newName = model.getPath().getName();
		return oldName != null && !oldName.equals(newName);
	}

	/**
	 * On sides other than index, adds a parenthesised note: the path's current name when
	 * hasRenamedFrom holds, and "duplicate!" for duplicate entries, joined by a comma. Example:
	 * text "old.txt", path name "new.txt" and a duplicate entry give "old.txt (new.txt,
	 * duplicate!)".
	 */
	public static String appendAnnotations(String text, DetailedEntry model, ResetScope side) {
		if( side == ResetScope.index ) {
			return text;
		}
		StringBuilder builder = new StringBuilder();
		String name = model.getPath().getName();
		if( hasRenamedFrom(model) ) {
  		  builder.append(name);
		}

		if( model.getSource() == PathChangeKind.duplicate ) {
			if( builder.length() > 0 ) {
				builder.append(", ");
			}
			builder.append("duplicate!");
		}

		// With neither note, the text is returned as it is rather than with empty parentheses.
		if( builder.toString().equals("") ) {
			return text;
		}
  		else {
          return text + " (" + builder.toString() + ")";
  		}
	}

	/**
	 * A null link never matches, and mixed matches any link. Otherwise the test reads (side == wt)
	 * == link.isLocal(), so wt needs a local link and any other side a non-local one.
	 */
	public static boolean matchesSide(@Nullable Target link, @NotNull ResetScope side) {
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		if( link == null ) {
			return false;
		}
		return side == ResetScope.mixed || ( side == ResetScope.wt == link.isLocal() );
	}

 	/**
 	 * super(name) runs before the null checks because Java requires the superclass call first.
 	 */
 	protected FileStatusColumn(@NotNull String name, @NotNull DateFormatProvider repos, @NotNull ResetScope side) {
		super(name);
		if( name == null ) {
			throw new IllegalArgumentException();
		}
		if( repos == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		this.repository = repos;
		this.side = side;
	}

	@NotNull
	protected String formatValue(@NotNull ReadOnlyVcsNode model) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		return appendAnnotations(getSideRevision(model, side).getName(), model, side);
	}

	/**
	 * Always asks for the mixed view, whatever side the column was created for.
	 */
	@Nullable
	public final PaintableImage getStatusIcon(@NotNull ReadOnlyVcsNode model) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		return statusIconFor(model, model.getKeyRef(), model.getNameRef(), model.getStatus(), model.getLink(), ResetScope.mixed).getIcon();
	}

	public void paintCell(@NotNull ReadOnlyVcsNode model, int columnIndex, @NotNull StyledTextSink sink) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		if( sink == null ) {
			throw new IllegalArgumentException();
		}
		appendStatusDetails(model.getMode(), model.getKind(), model.getLockOutcome(), model.getLink(), sink, repository);
	}

	/**
	 * Overridable hook: the model supplies only its LFS outcome, and the caller passes every other
	 * input.
	 */
	protected IconProvider statusIconFor(@NotNull ReadOnlyVcsNode model, @Nullable IndexStatus dest, @Nullable WorkTreeFileStatus newState, @Nullable WorkingTreeStatus subState, @Nullable Target link, @NotNull ResetScope side) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		return statusIcon(dest, newState, subState, model.getLockOutcome(), link, side);
	}

	/**
	 * LFS handling applies only when the state is not none. An existing lock then wins over the
	 * state, giving selfLocked if local and othersLocks otherwise, and each remaining state maps
	 * to the icon kind of the same name.
	 */
	private static IconProvider lockedIcon(@Nullable IndexStatus changeStatus, @Nullable WorkTreeFileStatus fileStatus, @NotNull LockOutcome flags, @Nullable Target link, @NotNull ResetScope side) {
		if( flags == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		RepoStateIcon sticker = baseIcon(changeStatus, fileStatus, link, side);
		FailureHandling state = flags.getState();
		if( state == FailureHandling.none ) {
			return sticker;
		}
		else {
			LfsLock lock = flags.getLock();
			if( lock != null ) {
				if( lock.isLocal() ) {
					return sticker.iconFor(RepoStateIconKind.selfLocked);
				}
				else {
					return sticker.iconFor(RepoStateIconKind.othersLocks);
				}
			}
			else if( state == FailureHandling.lockable ) {
				return sticker.iconFor(RepoStateIconKind.lockable);
			}
			else if( state == FailureHandling.expected ) {
				return sticker.iconFor(RepoStateIconKind.expected);
			}
			else if( state == FailureHandling.unexpanded ) {
				return sticker.iconFor(RepoStateIconKind.unexpanded);
			}
			else if( state == FailureHandling.handled ) {
				return sticker.iconFor(RepoStateIconKind.handled);
			}
			else {
				throw new BugException();
			}
		}
	}

	/**
	 * The first match wins: a rename link on this side, then a conflict, then a modified or
	 * HEAD-matching worktree file combined with the staged change, then a removal, then each
	 * special worktree state, and last an unchanged worktree combined with the staged change.
	 */
	@NotNull
	private static RepoStateIcon baseIcon(@Nullable IndexStatus dest, @Nullable WorkTreeFileStatus newState, @Nullable Target link, @NotNull ResetScope side) {
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		if( matchesSide(link, side) ) {
			// link is non-null here because matchesSide returns false for null.
			if( link.isRecursive() ) {
				return newState == WorkTreeFileStatus.MISSING ? RepoStateIcon.ICON_SLOT_Q : RepoStateIcon.ICON_SLOT_P;
			}
			if( newState == WorkTreeFileStatus.UNTRACKED ) {
				return link.isRoot() ? RepoStateIcon.ICON_SLOT_R : RepoStateIcon.ICON_SLOT_S;
			}
			if( newState == WorkTreeFileStatus.MODIFIED || newState == WorkTreeFileStatus.AS_HEAD ) {
				return RepoStateIcon.ICON_SLOT_O;
			}
			return link.isRoot() ? RepoStateIcon.ICON_SLOT_N : RepoStateIcon.ICON_SLOT_O;
		}
		else if( dest == IndexStatus.CONFLICTED ) {
			return RepoStateIcon.ICON_SLOT_A;
		}
		else if( WorkTreeFileStatus.isModifiedOrHead(newState) ) {
			if( dest == IndexStatus.MODIFIED ) {
				return RepoStateIcon.ICON_SLOT_L;
			}
			else if( dest == IndexStatus.ADDED ) {
				return RepoStateIcon.ICON_SLOT_M;
			}
			else if( dest == IndexStatus.INTENT_TO_ADD ) {
				return RepoStateIcon.ICON_SLOT_I;
			}
			else {
				return RepoStateIcon.ICON_SLOT_F;
			}
		}
		else if( dest == IndexStatus.REMOVED ) {
			return RepoStateIcon.ICON_SLOT_J;
		}
		else if( newState == WorkTreeFileStatus.UNTRACKED ) {
			return RepoStateIcon.ICON_SLOT_D;
		}
		else if( newState == WorkTreeFileStatus.MISSING ) {
			return RepoStateIcon.ICON_SLOT_E;
		}
		else if( newState == WorkTreeFileStatus.IGNORED ) {
			return RepoStateIcon.ICON_SLOT_T;
		}
		else if( newState == WorkTreeFileStatus.SKIPPED ) {
			return RepoStateIcon.ICON_SLOT_U;
		}
		else if( newState == WorkTreeFileStatus.INACCESSIBLE ) {
			return RepoStateIcon.ICON_SLOT_V;
		}
		else if( newState == WorkTreeFileStatus.SPARSE_MODIFIED ) {
			return RepoStateIcon.ICON_SLOT_C;
		}
		else if( newState == WorkTreeFileStatus.ASSUMED_MODIFIED || newState == WorkTreeFileStatus.ASSUMED_UNCHANGED ) {
			return RepoStateIcon.ICON_SLOT_C;
		}
		else {
			// After the states above, the worktree is expected to be unchanged. CONFLICTED and
			// REMOVED were already handled, so MODIFIED, null and any other staged value fall to
			// slot G.
			Assertions.assertTrue(WorkTreeFileStatus.isUnchangedState(newState));
			if( dest == IndexStatus.UNCHANGED ) {
				return RepoStateIcon.ICON_SLOT_B;
			}
			else if( dest == IndexStatus.ADDED ) {
				return RepoStateIcon.ICON_SLOT_H;
			}
			else if( dest == IndexStatus.INTENT_TO_ADD ) {
				return RepoStateIcon.ICON_SLOT_I;
			}
			else {
				return RepoStateIcon.ICON_SLOT_G;
			}
		}
	}

	/**
	 * Conflict comes first, then a modified submodule combined with its staged change, then a
	 * removal, then each other submodule status; EMPTY and INACTIVE share an icon.
	 */
	private static IconProvider submoduleIcon(@Nullable IndexStatus fileStatus, @Nullable WorkingTreeStatus status) {
		if( fileStatus == IndexStatus.CONFLICTED ) {
			return PaneIcon.ICON_VARIANT_C;
		}
		if( status == WorkingTreeStatus.MODIFIED ) {
			if( fileStatus == IndexStatus.MODIFIED ) {
				return PaneIcon.ICON_VARIANT_I;
			}
			else if( fileStatus == IndexStatus.ADDED ) {
				return PaneIcon.ICON_VARIANT_H;
			}
			else if( fileStatus == IndexStatus.INTENT_TO_ADD ) {
				return PaneIcon.ICON_VARIANT_E;
			}
			else {
				return PaneIcon.ICON_VARIANT_G;
			}
		}
		else if( fileStatus == IndexStatus.REMOVED ) {
			return PaneIcon.ICON_VARIANT_K;
		}
		else if( status == WorkingTreeStatus.NESTED_ROOT ) {
			return PaneIcon.ICON_VARIANT_J;
		}
		else if( status == WorkingTreeStatus.MISSING ) {
			return PaneIcon.ICON_VARIANT_F;
		}
		else if( status == WorkingTreeStatus.SKIPPED ) {
			return PaneIcon.ICON_VARIANT_L;
		}
		else if( status == WorkingTreeStatus.ASSUMED_MODIFIED || status == WorkingTreeStatus.ASSUMED_UNCHANGED ) {
			return PaneIcon.ICON_VARIANT_B;
		}
		else if( status == WorkingTreeStatus.EMPTY ) {
			return PaneIcon.ICON_VARIANT_D;
		}
		else if( status == WorkingTreeStatus.INACTIVE ) {
			return PaneIcon.ICON_VARIANT_D;
		}
		else if( status == WorkingTreeStatus.UNINITIALIZED ) {
			return PaneIcon.ICON_VARIANT_O;
		}
		else {
			// Only an UNCHANGED submodule is expected to reach the staged-state choice below,
			// where null and UNCHANGED share an icon.
			Assertions.assertTrue(status == WorkingTreeStatus.UNCHANGED);
		}
		if( fileStatus == null ) {
			return PaneIcon.ICON_VARIANT_N;
		}
		else if( fileStatus == IndexStatus.UNCHANGED ) {
			return PaneIcon.ICON_VARIANT_N;
		}
		else if( fileStatus == IndexStatus.ADDED ) {
			return PaneIcon.ICON_VARIANT_A;
		}
		else if( fileStatus == IndexStatus.INTENT_TO_ADD ) {
			return PaneIcon.ICON_VARIANT_E;
		}
		else {
			return PaneIcon.ICON_VARIANT_M;
		}
	}

	/**
	 * Adapters for the generic column API: each casts the row to ReadOnlyVcsNode and delegates, so
	 * a row of another type fails with ClassCastException.
	 */
	@Override
	@NotNull
	protected String getNodeName(@NotNull Object model) {
		return formatValue((ReadOnlyVcsNode) model);
	}

	@Override
	@Nullable
	public PaintableImage getIcon3(@NotNull Object model) {
		return getStatusIcon((ReadOnlyVcsNode) model);
	}

	@Override
	public void paintCell(@NotNull Object model, int columnIndex, @NotNull StyledTextSink sink) {
		paintCell((ReadOnlyVcsNode) model, columnIndex, sink);
	}

	/**
	 * Formats lock times in the detail text.
	 */
	private final @NotNull DateFormatProvider repository;
	/**
	 * Side whose revision name formatValue shows; getStatusIcon uses mixed instead.
	 */
	private final @NotNull ResetScope side;
}
