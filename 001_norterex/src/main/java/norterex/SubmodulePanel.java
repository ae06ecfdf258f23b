/*
 * Shows commit information for a submodule entry inside a CommitInfoPanel. setSubmodule stores the
 * snapshot in the package-visible submodule field, which SubmoduleCallbacks reads to decide
 * whether a clicked link is the submodule's own commit. Rendering then depends on the snapshot:
 * with no commit id the panel is cleared; with no commit object it shows a header plus a message;
 * otherwise it shows the full commit with author info. The link handler is given null for its
 * revealer, opener and root provider.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmodulePanel
{
	private final CommitInfoPanel host;
	private final CommitInfoWriter refLookup;

	private final Control control;

	/**
	 * Last snapshot passed to setSubmodule; SubmoduleCallbacks reads it when a link is clicked.
	 */
	FileSnapshot submodule;

	public SubmodulePanel (@NotNull GravatarCache gravatarCache, @NotNull CommitInfoWriter refLookup, @NotNull Executor worker,
		@NotNull ShellScope fsContext, @NotNull Composite styledTextParent, @NotNull CompareContext source, @NotNull CursorManager cursor)
	{
		this.refLookup = refLookup;
		host = new CommitInfoPanel (gravatarCache, cursor);

		CommitLinkHandler linkHandler = new SubmoduleCallbacks (this, null, null, null, worker, fsContext, source);
		control = host.createPanel (linkHandler, styledTextParent);
		// The handler must exist before createPanel, so it receives the control only afterwards.
		linkHandler.setControl (control);
	}

	/**
	 * Returns the control.
	 */
	public Control getControl()
	{
		return control;
	}

	public void refresh()
	{
		host.clearContent();
	}

	public void setSubmodule (@NotNull FileSnapshot node)
	{
		// Stored before the early returns, so link handling sees the current snapshot even when no
		// commit is rendered.
		submodule = node;

		Sha1Digest commitId = node.getDocument();
		if (commitId == null)
		{
			refresh();
			return;
		}

		Commit2 commit = node.getContent();
		if (commit == null)
		{
			host.setContent (null, null, sink ->
			{
				sink.getLogger (refLookup.writeCommitHeader (false, commitId, null, false, null, null, null, null, null, null, null, null,
					sink));
				// hasDocument separates a submodule that does not exist from one that lacks this
				// commit.
				if (!node.hasDocument())
					sink.getLogger ("Submodule does not exist!");
				else
					sink.getLogger ("Commit is missing in the submodule repository.");
			}, sink ->
			{
				sink.getLogger ("");
			});
			return;
		}

		host.setCommit (commit, null, refLookup, sink ->
		{
			// Issue link information comes from the snapshot rather than from the commit.
			IssueLinkResult linkInfo = node.getInfo();

			refLookup.writeAuthorInfo (commit.getMessage(), linkInfo, null, sink);
		});
	}
}
