/*
 * Holds one commit as listed in the Mini-Log. The commit's id, message and parents are read
 * through from the wrapped Commit2. The five flags are fixed when CommitList.build creates the
 * entry, based on the walk's collected sets and the commit's push state.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A loaded commit.
 */
public final class CommitEntry {
	/**
	 * Flags are stored as given, and nothing here checks them against each other.
	 */
	public CommitEntry(Commit2 node, boolean inSet, boolean inSelection, boolean conflicting,
		boolean head, boolean pushable)
	{
		this.node = node;
		this.inSet = inSet;
		this.inSelection = inSelection;
		this.conflicting = conflicting;
		this.head = head;
		this.pushable = pushable;
	}

	@NotNull
	public Sha1Digest getVersion() {
		Sha1Digest result = node.getId();
		return result;
	}

	public String getMessage() {
		return node.getMessage();
	}

	public List getParents() {
		return node.getParents();
	}

	public boolean isInSet() {
		return inSet;
	}

	public boolean isInSelection() {
		return inSelection;
	}

	public boolean isConflicting() {
		return conflicting;
	}

	public boolean isHead() {
		return head;
	}

	public boolean isPushable() {
		return pushable;
	}

	private final Commit2 node;
	private final boolean inSet;
	private final boolean inSelection;
	private final boolean conflicting;
	private final boolean head;
	private final boolean pushable;
}
