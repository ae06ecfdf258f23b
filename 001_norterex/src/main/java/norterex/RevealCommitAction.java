/*
 * Menu action that, when run, passes its stored commit ID to the owning CommitLinkHandler, which
 * checks it and reveals the commit.
 */
package norterex;

class RevealCommitAction extends Action {
	final String commitId;
	final CommitLinkHandler handler;

	RevealCommitAction(CommitLinkHandler owner, String text, String id) {
		super(text);
		handler = owner;
		commitId = id;
	}

	@Override
	protected void execute() {
		handler.revealCommit(commitId);
	}
}
