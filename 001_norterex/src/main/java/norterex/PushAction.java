/*
 * A menu action that pushes the HEAD of each selected repository. It is enabled only when the
 * selection has a tracking or mapped upstream. runFor schedules a push process with this action as
 * its host. pushRefs builds a HEAD-only target and a label model per repository and hands them all
 * to one dispatcher.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Performs 'git push' on repository.
 */
public final class PushAction extends RepositoryActionBase implements RunnableHost {

	private final Action pushMenuItem;
	private final Action secondaryMenuItem;
	private final PushModelFactory labelProvider;

	public PushAction(
		@NotNull Action pushMenuItem,
		@NotNull Action secondaryMenuItem,
		@NotNull PushModelFactory labelProvider,
		@NotNull ActionContext2 repositoryModel,
		@NotNull ActionOptions repositorySettings
	) {
		super(repositoryModel, repositorySettings);
		this.pushMenuItem = pushMenuItem;
		this.secondaryMenuItem = secondaryMenuItem;
		this.labelProvider = labelProvider;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext repositories) {
		// UpstreamState looks at the whole selection, and either of its two flags is enough to
		// enable the action.
		UpstreamState upstreamState = new UpstreamState(repositories.getRepositories());
		return upstreamState.getTracking() || upstreamState.getMapped();
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext repositoryModel) {
		new PushProcess(this, repositoryModel.getRepositories(), this.repositoryModel).schedule();
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext ctx) {
		// Any ref in the state makes the action available. Otherwise exactly one selected entry is
		// needed, and its tree root must be valid. If single() yields null, the action is
		// unavailable.
		if (ctx.getState().getRefs().size() > 0)
			return true;
		NamedEntry entry = ctx.getSelection().single();
		return entry != null && entry.getTarget().getTreeRoot().getValidity() == ValidityStatus.VALID;
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menuBuilder) {
		menuBuilder.add(pushMenuItem);
		// The secondary item is only added when it reports itself available, so the menu may hold
		// just the push item.
		if (secondaryMenuItem.isAvailable())
			menuBuilder.add(secondaryMenuItem);
	}

	boolean pushRefs(@NotNull Set repositories) {
		UpstreamState upstreamState = new UpstreamState(repositories);
		// Returns false only when neither upstream flag is set. Past that check it returns true
		// even when an invalid head stops the push before anything is dispatched.
		if (!upstreamState.getTracking() && !upstreamState.getMapped()) {
			return false;
		} else {
			ShellScope context = this.repositoryModel.getShellScope();
			if (!RepositoryActionBase.allHeadsValid(repositories, PushStrings.getPushMenuLabel(), context)) {
				return true;
			} else {
				PushDispatcher dispatcher = new PushDispatcher(
					repositoryModel,
					repositorySettings,
					new PushTargetService(repositoryModel, repositorySettings)
				);
				// Each repository maps to a pair: a one-element list holding HEAD, and the label
				// model created for that repository.
				HashMap data = new HashMap();

				for (Iterator repoIterator = repositories.iterator(); repoIterator.hasNext(); ) {
					RepositoryInfo repository = (RepositoryInfo) repoIterator.next();
					data.put(
						repository,
						new Pair(Collections.singletonList(CommitRef3.HEAD), labelProvider.create(repository))
					);
				}

				dispatcher.pushAll(data);
				return true;
			}
		}
	}

	/**
	 * Builds an operation name that carries the title and the two progress prefixes written during
	 * a push. Its context holds the push output patterns for the message, settings and blocking
	 * mode.
	 */
	public static OperationName createProgressMonitor(String progressTitle, String progressMessage, OptionStore repositorySettings, boolean nonBlocking) {
		OperationName progressMonitor = new OperationName(
			progressTitle, "Compressing objects: ", "Writing objects: "
		);
		progressMonitor.setContext(OutputPatterns.forPush(progressMessage, repositorySettings, nonBlocking));
		return progressMonitor;
	}
}
