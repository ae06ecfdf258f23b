/*
 * Adapts journal entries for CherryPicker: each object is cast to GraphCommit, its id serves as
 * the change set, and its state's single path serves as the revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickJournalStore extends CherryPicker {
	CherryPickJournalStore(CherryPickJournalAction caller, String historyId, ActionContext2 ea,
						   ActionOptions context) {
		super(historyId, ea, context);
	}

	@Override
	protected Sha1Digest toChangeSet(@NotNull Object commit) {
		return ((GraphCommit) commit).getCommitId();
	}

	@Override
	@Nullable
	protected FsPath toRevision(@NotNull Object commit) {
		// Null is passed on from getSingle(true) when the state yields no single path.
		return ((GraphCommit) commit).getState().getSingle(true);
	}
}
