/*
 * Pushes the requested refs of several repositories. The multi-repository base calls
 * runOnRepository for each repository of the request collection. That method looks up the
 * repository's options and runs a push operation with the remote, spec, force mode and tags flag.
 * It then reports the repository as changed. The static pushSpecRefs sets up upstream tracking for
 * each source ref that has a target in a push spec.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes specified refs (or all refs if refs are not specified) into remote repository.
 */
public class PushTask extends MultiRepositoryOperation {

	public static void pushSpecRefs(@NotNull PushRefMap pushSpecRefs, String remoteName, @NotNull RepositoryClient client, @NotNull CommandOutputSink output) throws GitException {
		// A null sorted list means there is nothing to configure. Source refs without a target
		// spec are skipped.
		List refs = pushSpecRefs.getSortedRefs();
		if (refs == null)
			return;

		for (Iterator refIterator = refs.iterator(); refIterator.hasNext(); ) {
			CommitRef3 sourceRef = (CommitRef3) refIterator.next();
			RefSpec refSpec = pushSpecRefs.getTarget(sourceRef);
			if (refSpec == null)
				continue;
			String targetRef;
			// A forced spec name is parsed as a ref and stripped of its remote part. Other spec
			// names are used unchanged. Either result is turned into a remote-tracking ref under
			// remoteName.
			if (refSpec.isForced()) {
				CommitRef3 target = CommitRef3.fromName(refSpec.getName());
				targetRef = target.getNameWithoutRemote();
			} else {
				targetRef = refSpec.getName();
			}

			RemoteConfig.configureTracking(
				sourceRef, CommitRef3.remoteRefNamed(remoteName, targetRef), output.getMonitor(), client
			);
		}
	}

	private final PushRequests requests;
	private final ShellScope shellScope;

	public PushTask(@NotNull PushRequests requests, @NotNull ShellScope shellScope) {
		super(requests.getRepositories(), true);
		this.requests = requests;
		this.shellScope = shellScope;
	}

	@Nullable
	@Override
	protected EdtTask runOnRepository(
			@NotNull TaskContext context,
			@NotNull RepositoryClient repository,
			@NotNull CommandOutputSink output,
			@NotNull RepositoryChangeListener changeCollector,
			@NotNull ProgressSink progress,
			@NotNull Flag cancelFlag
	) throws GitException {
		// Repositories come from requests.getRepositories(), so each one should have a request.
		// requireNotNull fails fast if it does not.
		final PushOptions opts = Assertions.requireNotNull(requests.getRequest(context.getLocation()));

		final Remote remote = opts.getRemoteId();
		final PushRefMap pushSpec = opts.getPushSpec();
		final PushMode force = opts.getForceMode();
		final boolean tags = opts.getPushTags();

		OperationsLog.info("Push " + context + " (remoteID=" + remote + ";" + pushSpec + ";force=" + force + ";tags=" + tags + ")");
		PushOperation push = new PushOperation(remote, pushSpec, tags, shellScope);
		push.setPushMode(force);
		// The manager may be null, for example when the requests were built without one. It is
		// passed through as the push listener.
		push.setListener(requests.getManager());
		push.execute(repository, output, progress, cancelFlag);
		changeCollector.notifyChanged(context, ChangeType.EMPTY, false);

		return null;
	}
}
