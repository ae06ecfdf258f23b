/*
 * Connects commit-link handling to a log panel model. The constructor builds a RefSelectionModel
 * whose commit callback routes into handleSelection, and ref opening is delegated to the handler.
 * setHandler must be called before any selection or ref opening, since both dereference the
 * handler without a null check.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectUrlHandler {
	private final ShellScope context;
	@Nullable
	private final RevelationListener sink;
	final CommitLinkHandler view;
	private RefLogPanelModel handler;

	public SelectUrlHandler(@Nullable CommentService sniffer, @Nullable RevelationListener sink, @NotNull RootProvider resolution, @NotNull RepositoryTreeFactory opener, @NotNull Executor manager, @NotNull ShellScope context) {
		this.sink = sink;
		this.context = context;
		this.view = new RefSelectionModel(this, commitId -> this.handleSelection(commitId), opener, resolution, manager, context, resolution, sniffer);
	}

	@NotNull
	public CommitLinkHandler getView() {
		return this.view;
	}

	public void setHandler(RefLogPanelModel handler) {
		this.handler = handler;
	}

	/**
	 * Selects the commit if the handler finds it; otherwise the commit goes to the sink as a SET
	 * revelation, or a beep sounds when there is no sink.
	 */
	private void handleSelection(@NotNull Sha1Digest commitId) {
		CommitNode node = handler.findCommit(commitId);
		if (node != null) {
			this.handler.selectCommit(node);
		} else if (this.sink != null) {
			this.sink.onRevealed(new Revelation(commitId, null, RefSelectionMode.SET));
		} else {
			DisplayManager.beep();
		}
	}

	void openRef(CommitRef3 ref) {
		handler.revealRef(ref, this.sink, this.context);
	}

	@Nullable
	CommitRef3 parseRef(String text) {
		// Returns null unless the text starts with the selectRef prefix; the remainder is parsed
		// as a ref name.
		return !text.startsWith("norterex://selectRef?") ? null : CommitRef3.fromName(text.substring("norterex://selectRef?".length()));
	}

	@Nullable
	static String parseCommit(String text) {
		return text.startsWith("norterex://selectCommit?") ? text.substring("norterex://selectCommit?".length()) : null;
	}
}
