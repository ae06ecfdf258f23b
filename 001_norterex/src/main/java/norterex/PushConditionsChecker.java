/*
 * Works out whether pushing the given refs needs force and whether local or remote commits exist.
 * start runs runCheck on the executor and returns at once, with whenReady delivering the result on
 * the SWT thread later. check runs it synchronously and must not be called on the SWT thread. The
 * result field is shared: runCheck publishes it under lock and notifies waiters, which happens in
 * a finally block on both success and failure.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

final class PushConditionsChecker {
	private PushCheckResult result;
	private final Executor executor;
	private final Object lock;
	private final List refs;
	private final boolean checkMerge;
	private static final Logger2 log = Log.getLogger("norterex.push");
	@NotNull
	private final ChangeFilter2 validator;

	public static PushConditionsChecker start (
		@NotNull List refs,
		boolean checkMerge,
		@NotNull RepositoryInfo repository,
		ChangeFilter2 validator,
		@NotNull RepositoryClientFactory environmentFactory,
		@NotNull Executor executor)
	{
		PushConditionsChecker checker = new PushConditionsChecker(refs, checkMerge, validator, executor);
		checker.checkAsync(repository, environmentFactory, executor);
		return checker;
	}

	public static PushCheckResult check (
		@NotNull List refs,
		boolean checkMerge,
		@NotNull ChangeFilter2 validator,
		@NotNull RepoPaths paths,
		@NotNull RepositoryClientFactory environmentFactory,
		@NotNull Executor executor)
	{
		DisplayManager.checkNotSwtThread();
		PushConditionsChecker checker = new PushConditionsChecker(refs, checkMerge, validator, executor);
		checker.runCheck(paths, environmentFactory);
		// runCheck always sets result in its finally block, so the null check holds unless
		// runCheck itself threw.
		return Assertions.requireNotNull(checker.result);
	}

	private PushConditionsChecker (
		@NotNull List refs,
		boolean checkMerge,
		@NotNull ChangeFilter2 validator,
		Executor executor) {
		this.lock = new Object();
		this.refs = refs;
		this.checkMerge = checkMerge;
		this.validator = validator;
		this.executor = executor;
	}

	public void whenReady(ShellScope scope, Consumer consumer) {
		DisplayManager.checkSwtThread();
        // If the result is already there by the time waitUntil returns, the consumer runs
        // directly; otherwise a progress dialog waits on the lock in the background.
        if (ProgressDialog.waitUntil(() -> this.result != null, this.lock)) {
            consumer.accept(this.result);
        } else {
            ProgressDialog.show(
                (progress, cancelFlag) -> {
                    progress.setText(UiStrings.ellipsize("Checking whether 'force' is required"));
                    synchronized(this.lock) {
                        // The loop guards against spurious wakeups; it ends only after runCheck's
                        // notifyAll has published a result.
                        while(this.result == null) {
                            ThreadUtils.waitOn(this.lock);
                        }
                    }

                    return (ui) -> {
                        synchronized(this.lock) {
                            consumer.accept(this.result);
                        }
                    };
                }, this.executor, "Checking push conditions", false, true, scope);
        }
	}

	private void checkAsync (RepositoryInfo repository, RepositoryClientFactory environmentFactory,
		Executor executor) {
		executor.execute(() -> {
			this.runCheck(repository, environmentFactory);
		});
	}

	private void runCheck (RepoPaths paths, RepositoryClientFactory environmentFactory) {
		boolean forceNeeded = false;
		boolean hasUnmerged = false;
		boolean hasLocalCommits = false;
		boolean hasRemoteCommits = false;

		try (RepositoryClient client = environmentFactory.createClientEnvironment(paths)) {
			for (CommitRef3 refToPush : (List<CommitRef3>) this.refs) {
				// Reopened for each ref, so each iteration works with the repository returned at
				// that point.
				Repository6 repository = client.openRepository();
				if (refToPush.isHead()) {
					refToPush = repository.getCurrentBranch();
					// A HEAD ref with no current branch is skipped and adds nothing to the flags.
					if (refToPush == null) {
						continue;
					}
				}

				Pair targets = RemoteConfig.load(repository).getPushTargets(refToPush, null, true, false);
				List remoteRefs = new ArrayList();
				if (targets != null) {
					remoteRefs.addAll((Collection)targets.first);
				}

				List localCommits = new ArrayList();
				// During a merge with checkMerge set, listStashes(true) supplies the local commits
				// to test; otherwise it is just the commit the ref points at.
				if (this.checkMerge && repository.getRepositoryState() == OperationInProgress.MERGING) {
					localCommits.addAll(repository.listStashes(true));
				} else {
					localCommits.add(repository.requireCommit(refToPush));
				}

				for (CommitRef3 remotePushRef : (List<CommitRef3>) remoteRefs) {
					if (remotePushRef != null) {
						boolean ancestorFound = false;
						boolean caseRemoteDiff = false;

						for (Sha1Digest localCommit : (List<Sha1Digest>) localCommits) {
							// A target counts as reached if any local commit passes this test. If
							// not, caseRemoteDiff records whether the remote commit is absent from
							// the commits collected from HEAD, as of the last failing local
							// commit.
							if (RenamePathWalker.isRenamed(new DigestLabel(localCommit), remotePushRef, repository, Flag.NONE)) {
								ancestorFound = true;
							} else {
								Sha1Digest remoteCommit = repository.requireCommit(remotePushRef);
								Collection commitsLocal = GitRepository.collectRefTargets(CommitRef3.HEAD, repository.getHandle());
								caseRemoteDiff = !commitsLocal.contains(remoteCommit);
							}
							// Same test with the arguments reversed; OR-ed across all refs and
							// targets.
							hasLocalCommits |= RenamePathWalker.isRenamed(remotePushRef, new DigestLabel(localCommit), repository, Flag.NONE);
						}

						// Force is needed once any target has no local commit passing the test;
						// hasUnmerged is only updated in that case.
						if (!ancestorFound) {
							forceNeeded = true;
							hasUnmerged |= caseRemoteDiff;
						}
					}
				}

				// Assigned, not OR-ed, so the value from the last ref that reaches this line
				// stands.
				hasRemoteCommits = this.validator.matches(repository);
			}
		} catch (GitException ex) {
			log.warn(ex.getMessage(), ex);
		} finally {
			// In finally, so a result with the flags gathered so far is published and waiters are
			// woken even if an exception escapes.
			synchronized(this.lock) {
				this.result = new PushCheckResult(this.refs, forceNeeded, hasUnmerged, hasLocalCommits, hasRemoteCommits);
				this.lock.notifyAll();
			}
		}
	}
}
