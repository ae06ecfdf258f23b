package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Checks in the background whether pushing refs needs force and asks the user before a push that
 * would overwrite remote commits. The check starts as soon as the confirmation is created, so it
 * can run while the user still looks at the push dialog.
 */
public final class ForcePushConfirmation {
	@NotNull
	private final Map<RepositoryInfo, PushConditionsChecker> checkers;
	@NotNull
	private final Executor executor;

	/**
	 * refsByRepository maps each repository to the list of refs to push from it.
	 */
	@NotNull
	public static ForcePushConfirmation create(@NotNull Map refsByRepository, boolean checkMerge, @NotNull RepositoryClientFactory clientFactory,
			@NotNull ChangeFilter2 validator, @NotNull Executor executor) {
		final Map<RepositoryInfo, PushConditionsChecker> checkers = new LinkedHashMap<>();
		for (Map.Entry<RepositoryInfo, List> entry : ((Map<RepositoryInfo, List>) refsByRepository).entrySet()) {
			checkers.put(entry.getKey(), PushConditionsChecker.start(entry.getValue(), checkMerge, entry.getKey(), validator, clientFactory, executor));
		}
		return new ForcePushConfirmation(checkers, executor);
	}

	/**
	 * Checks one ref off the UI thread. When no force is needed, onConfirmed gets false on the UI
	 * thread; otherwise it gets true on the UI thread only if the user confirms the forced push.
	 */
	public static void confirmAndPush(@NotNull CommitRef3 ref, @NotNull RepoPaths repository, @NotNull RepositoryClientFactory clientFactory,
			@NotNull ChangeFilter2 validator, @NotNull Executor executor, @NotNull UiThreadExecutor uiExecutor, @NotNull ShellScope scope,
			@NotNull Consumer<Boolean> onConfirmed) {
		final List refs = new ArrayList();
		refs.add(ref);
		final PushCheckResult result = PushConditionsChecker.check(refs, false, validator, repository, clientFactory, executor);
		if (!result.isForceRequired()) {
			uiExecutor.executeInUiThread(() -> onConfirmed.accept(Boolean.FALSE));
			return;
		}

		// The question blocks until it is answered, so it is asked from this thread (not the UI thread).
		if (askForce(scope)) {
			uiExecutor.executeInUiThread(() -> onConfirmed.accept(Boolean.TRUE));
		}
	}

	private ForcePushConfirmation(@NotNull Map<RepositoryInfo, PushConditionsChecker> checkers, @NotNull Executor executor) {
		this.checkers = checkers;
		this.executor = executor;
	}

	/**
	 * Must run on the UI thread. Waits for the checks of all repositories, asks about unmerged
	 * remote commits and about a forced push where the flags say so, and hands the combined result
	 * to the continuation unless the user declined.
	 */
	public void run(boolean confirmForce, boolean confirmUnmerged, @NotNull AsyncContinuation continuation, @NotNull ShellScope scope) {
		// The questions block until they are answered, so they are asked from the executor (not the UI thread).
		collect(this.checkers.values().iterator(), new ArrayList(), false, false, false, false, result -> this.executor.execute(() -> {
			if (confirmUnmerged && result.hasUnmerged()
					&& !MessageDialogs.askQuestion("sgPushUnmergedRemoteCommits", PushStrings.getPushMenuLabel(), "Do you want to push although the remote branch has commits which are not merged?",
					"The remote branch contains commits which are not part of the pushed branch.", PushStrings.getPushActionName(), true, scope)) {
				return;
			}
			if (confirmForce && result.isForceRequired() && !askForce(scope)) {
				return;
			}
			DisplayManager.asyncExec(() -> continuation.continueWith(result));
		}), scope);
	}

	private static void collect(@NotNull Iterator<PushConditionsChecker> iterator, @NotNull List refs, boolean force, boolean unmerged, boolean local, boolean remote,
			@NotNull Consumer<PushCheckResult> consumer, @NotNull ShellScope scope) {
		if (!iterator.hasNext()) {
			consumer.accept(new PushCheckResult(refs, force, unmerged, local, remote));
			return;
		}

		iterator.next().whenReady(scope, (Consumer<PushCheckResult>) result -> {
			refs.addAll(result.getRefs());
			collect(iterator, refs, force || result.isForceRequired(), unmerged || result.hasUnmerged(), local || result.hasLocalCommits(),
					remote || result.hasRemoteCommits(), consumer, scope);
		});
	}

	private static boolean askForce(@NotNull ShellScope scope) {
		return MessageDialogs.askQuestion("sgPushForceRequired", PushStrings.getPushMenuLabel(), "Do you want to force the push?",
				"Pushing is not fast-forward, so the push has to be forced. The commits in the remote branch which are not part of the pushed branch will be lost.",
				"Force Push", true, scope);
	}
}
