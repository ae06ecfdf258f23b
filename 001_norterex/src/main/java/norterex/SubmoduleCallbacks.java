/*
 * Handles links clicked in the submodule commit panel. A commit link that names the submodule's
 * own recorded commit is opened through the compare context's repository handler, but only when
 * that commit is present in the submodule repository. Every other link, including one for a
 * missing commit, falls through to the CommitLinkHandler behaviour.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class SubmoduleCallbacks extends CommitLinkHandler
{
	final CompareContext submoduleSource;
	final SubmodulePanel panel;

	SubmoduleCallbacks (SubmodulePanel panel, CommitIdRevealer revealer, RepositoryTreeFactory opener, RootProvider rootProvider,
		Executor logWorker, ShellScope scope, CompareContext submoduleSource)
	{
		super (revealer, opener, rootProvider, logWorker, scope);
		this.panel = panel;
		this.submoduleSource = submoduleSource;
	}

	@Override
	public void setValue (@NotNull String hrefService, Object location)
	{
		// Yields null for an href that is not a commit link, which skips straight to the
		// superclass handling.
		Sha1Digest hrefCommitId = CommitInfoWriter.parseCopyCommitLink (hrefService);
		if (hrefCommitId != null && panel.submodule != null
			&& hrefCommitId.equals (panel.submodule.getDocument()))
		{
			// The event addresses the submodule snapshot's file at the root path, so the commit is
			// looked up in the submodule repository.
			ChangedEvent repository = new ChangedEvent (Assertions.requireNotNull (panel.submodule).getFile(), FsPath.ROOT);

			if (panel.submodule.getContent() != null)
			{
				// the commit is available in the submodule repository
				submoduleSource.repo.handle (repository, CommitSelection4.forCommit (hrefCommitId),
					submoduleSource.settings, new AlwaysAliveDispatcher (submoduleSource.messages));
				return;
			}
		}

		super.setValue (hrefService, location);
	}
}
