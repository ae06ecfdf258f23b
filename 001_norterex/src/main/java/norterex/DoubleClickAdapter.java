/*
 * Action that passes the selected commit on to a double-click listener.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

class DoubleClickAdapter extends Action {
	final CommitDoubleClickListener listener;
	final CommitGraphController owner;

	DoubleClickAdapter(CommitGraphController owner, CommitDoubleClickListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	protected void execute() {
		Set selectedNodes = this.owner.getSelectedCommits();
		// Fires only when exactly one commit is selected, so an empty or multiple selection does
		// nothing; the branch state argument is always null.
		if (selectedNodes.size() == 1) {
			Iterator iterator = selectedNodes.iterator();
			CommitNode node = (CommitNode) iterator.next();
			this.listener.notifyDoubleClick((Sha1Digest) node.getId(), null, node.getStatus(), node.getCommitRef());
		}

	}
}
