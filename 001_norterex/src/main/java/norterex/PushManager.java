package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coordinates the optional JIRA integration of push: determines the resolvable issues in the background and
 * resolves the issues referenced by pushed commits.
 */
public final class PushManager {

	static final Logger2 log = Log.getLogger("norterex.push.jira");

	static final BooleanProperty resolveOnPushProperty = new ResolveOnPushProperty();

	private final Executor executor;
	private final ShellScope context;

	/**
	 * Keys are not typed here; addPendingMessages copies entries in unchanged.
	 */
	final Map pendingMessages = new HashMap();
	final Map jiraUrls = new HashMap();             // Path -> BugtraqUrlParser
	final Map branchMaps = new HashMap();           // Path -> NamedRef2 -> Sha1Digest
	/**
	 * Written under the monitor of this object; busyFlag is reset in the same block so the two
	 * stay consistent.
	 */
	Runnable pendingResolve;

	final BooleanLatch busyFlag = new BooleanLatch(false);

	@Nullable
	IssueResolver resolver;
	final RepositoryClientFactory settings;
	final SettingsHolder storageFactory;

	/**
	 * Creates push targets that push the HEAD of each of the given repositories
	 */
	public static MultiMap toPushTargets(Set repos) {
		Map targets = new HashMap();
		for (Iterator repoIterator = repos.iterator(); repoIterator.hasNext();) {
			RepoPaths paths = (RepoPaths) repoIterator.next();
			targets.put(paths, Collections.singletonList(CommitRef3.HEAD));
		}
		return toPushTargetsMap(targets);
	}

	public static MultiMap toPushTargetsMap(Map pushRepos) {
		MultiMap targets = MultiMap.newDefaultMultimap();
		for (Iterator repoIterator = pushRepos.keySet().iterator(); repoIterator.hasNext(); ) {
			RepoPaths paths = (RepoPaths) repoIterator.next();
			Path localPath = paths.getRootPath();
			List refs = (List) pushRepos.get(paths);
			// A repository with no refs still gets a key, so it remains a push target with an
			// empty ref list.
			if (refs.isEmpty()) {
				targets.ensureKey(localPath);
				continue;
			}
			for (Iterator refIterator = refs.iterator(); refIterator.hasNext(); ) {
				CommitRef3 commitRef = (CommitRef3) refIterator.next();
				// No commit id is attached here; only the ref is recorded.
				targets.put(localPath, new PushSourceRef(commitRef, null));
			}
		}

		return targets;
	}

	public PushManager(
		@NotNull RepositoryClientFactory settings,
		@NotNull SettingsHolder storageFactory,
		@NotNull Executor executor,
		@NotNull ShellScope context
	) {
		this.settings = settings;
		this.storageFactory = storageFactory;
		this.executor = executor;
		this.context = context;
	}

	/**
	 * Initializes the pending commit messages.
	 *
	 * @param messages pending commit messages to add
	 */
	public void addPendingMessages(@NotNull Map messages) {
		if (log.isDebugEnabled())
			log.debug("Initialize pending commit messages: " + messages);
		pendingMessages.putAll(messages);
	}

	/**
	 * Triggers a background task that determines the resolvable JIRA issues for the given push targets.
	 *
	 * @param pushTargetRepoPaths push targets by repository root path
	 */
	public void startResolve(@NotNull MultiMap pushTargetRepoPaths) {
		log.debug("Determine resolvable issues");
		ResolveTask resolve = new ResolveTask(this, pushTargetRepoPaths);
		// The reset puts the latch back into the not-ready state before the task runs, so
		// isJiraReady() cannot see a finished earlier resolve as current.
		synchronized (this) {
			pendingResolve = resolve;
			busyFlag.reset();
		}
		executor.execute(resolve);
	}

	/**
	 * @return true when the JIRA integration is ready.
	 */
	public boolean isReady() {
		DisplayManager.checkSwtThread();
		return isJiraReady();
	}

	/**
	 * Determines whether the commit text references an issue of the JIRA known for the specified repository.
	 *
	 * @param repoPath   Path to the repository in question
	 * @param commitText Commit message, parsed for the issue name.
	 * @return true if at least one issue is found.
	 */
	public boolean canResolveIssue(final @NotNull Path repoPath, final @NotNull String commitText) {
		DisplayManager.checkSwtThread();
		BugtraqUrlParser urlParser = (BugtraqUrlParser) jiraUrls.get(repoPath);
		if (urlParser == null)
			return false;
		// An empty exclusion set is passed, so every issue found in the text counts.
		return IssueResolver.findIssues(commitText, urlParser, Collections.emptySet()).size() >= 1;
	}

	/**
	 * @return the store of the pending commit message of the given repository
	 */
	@NotNull
	public ConfigValue getCommitMessageStore(@NotNull RepoPaths repoPaths) {
		KeyValueStore store = storageFactory.getStore();
		return new PendingMessageStore(this, store, repoPaths);
	}

	/**
	 * Runs the runnable (through the resolver, if there is one) once JIRA is ready; until then, waits in a
	 * progress dialog.
	 */
	public void runWhenJiraReady(@Nullable final ConfigValue messageStore, @NotNull final Runnable runnable,
		@NotNull final WindowPlacementProvider placementProvider, @NotNull final ShellScope context) {
		DisplayManager.checkSwtThread();
		// When JIRA is not ready, the progress dialog waits on the latch, asks for JIRA access if
		// there is a resolver, and then calls this method again on the UI side, which now takes
		// the ready branch.
		if (isJiraReady()) {
			if (resolver != null) {
				resolver.runResolve(messageStore, runnable, placementProvider, context);
			} else {
				runnable.run();
			}
		} else {
			ProgressDialog.show((progress, cancelFlag) -> {
				IssueResolver currentResolver;
				synchronized (busyFlag) {
					busyFlag.await();
					currentResolver = resolver;
				}

				if (currentResolver != null && !confirmJiraAccess(currentResolver, progress, context))
					throw new CancelledException4();
				return scope -> runWhenJiraReady(messageStore, runnable, placementProvider, scope);
			}, executor, "JIRA", false, false, context);
		}
	}

	/**
	 * Resolves jira issues for specified branches in repository.
	 *
	 * @param repo     Repository to resolve issues for
	 * @param branches Branches to resolve changes for
	 */
	public void resolveRefs(@NotNull Repository6 repo, @NotNull Set branches) throws GitException {
		log.debug("runResolveTasks invoked");
		IssueResolver resolver1;
		// resolver is read under busyFlag, the same lock the waiting code uses, so a consistent
		// value is seen.
		synchronized (busyFlag) {
			resolver1 = resolver;
		}

		if (resolver1 == null) {
			log.debug("resolver is null");
			return;
		}

		Path repository = repo.getDirectory();
		Map remoteRefs = (Map) branchMaps.get(repository);
		if (remoteRefs == null) {
			log.debug("Repository '" + repository + "' hasn't been initialized.");
			return;
		}

		BugtraqUrlParser urlParser = (BugtraqUrlParser) jiraUrls.get(repository);
		if (urlParser == null) {
			log.debug("No JIRA URL known for '" + repository + "'.");
			return;
		}

		RenamePathWalker walker = RenamePathWalker.forTree(repo);
		Set jiraQueryIds = new HashSet();

		for (Iterator branchIterator = branches.iterator(); branchIterator.hasNext(); ) {
			NamedRef2 branch = (NamedRef2) branchIterator.next();
			if (!remoteRefs.containsKey(branch)) {
				log.debug("Local branch '" + branch + "' hasn't been initialized.");
				// This returns rather than continues: one uninitialized branch stops the resolve
				// for every branch.
				return;
			}

			Sha1Digest remote = (Sha1Digest) remoteRefs.get(branch);
			// With no known remote commit, all history reachable from the branch is walked.
			if (remote != null)
				walker.addSourcePath(remote);
			walker.addTargetPath(repo.requireCommit(branch));
			List commits = new ArrayList();
			walker.collectPaths(null, commits, null, Flag.NONE);

			for (Iterator commitIterator = commits.iterator(); commitIterator.hasNext(); ) {
				Sha1Digest commitId = (Sha1Digest) commitIterator.next();
				Commit2 commit = repo.getCommit(commitId);
				Collection queries = IssueResolver.findIssues(commit.getMessage(), urlParser, Collections.emptySet());
				for (Iterator queryIterator = queries.iterator(); queryIterator.hasNext(); ) {
					JiraQuery query = (JiraQuery) queryIterator.next();
					jiraQueryIds.add(query.getName());
				}
			}

		}

		// "pending" is always added, so executeTasks receives at least one id even when no commit
		// mentions an issue.
		jiraQueryIds.add("pending");
		resolver1.executeTasks(jiraQueryIds, TextSink.NONE, context);
	}

	private boolean isJiraReady() {
		return ProgressDialog.waitUntil(
			() -> busyFlag.isSignaled() && (resolver == null || resolver.isResolved()), busyFlag);
	}

	private static boolean confirmJiraAccess(@NotNull IssueResolver resolver, @NotNull ProgressSink progress, @Nullable ShellScope context) {
		return resolver.resolve(progress, context, "Accessing JIRA has failed - push anyway?", "Push");
	}

	@NotNull
	private static Pair2 findJiraIssueForCommit(@NotNull CommitRef3 ref, @NotNull RemoteConfig remoteConfig, @NotNull Repository6 repository) {
		Pair dictionary = remoteConfig.getPushTargets(ref, null, true, false);
		if (dictionary != null) {

			for (Iterator targetIterator = ((List) dictionary.first).iterator(); targetIterator.hasNext(); ) {
				CommitRef3 pushTarget = (CommitRef3) targetIterator.next();
				Remote remote = (Remote) dictionary.second;
				if (pushTarget == null || remote == null)
					continue;
				Sha1Digest targetCommitId = repository.resolveCommit(pushTarget);
				if (targetCommitId == null)
					continue;
				return new Pair2(targetCommitId, remote.asRefName());
			}

		}
		// (null, null) means no push target of the ref resolved to a commit.
		return new Pair2(null, null);
	}

	/**
	 * Background part of startResolve: records the JIRA URL and the remote commit of each pushed ref, collects the
	 * issues named by the commits about to be pushed and sets up the resolver for them. Only the latest started
	 * task signals the latch.
	 */
	private static final class ResolveTask implements Runnable {
		private final PushManager manager;
		private final MultiMap targets;

		ResolveTask(@NotNull PushManager manager, @NotNull MultiMap targets) {
			this.manager = manager;
			this.targets = targets;
		}

		@Override
		public void run() {
			Set queries = new HashSet();
			try {
				for (Iterator pathIterator = targets.keys().iterator(); pathIterator.hasNext(); ) {
					Path path = (Path) pathIterator.next();
					try (RepositoryClient client = manager.settings.createClientEnvironment(new FilePath(path))) {
						BugtraqUrlParser urlParser = (BugtraqUrlParser) WorkTreeCommitAction.getValidationResult(RepositoryInfo.loadStatus(client)).first;
						if (urlParser == null)
							continue;
						Repository6 repository = client.openRepository();
						RemoteConfig remoteConfig = RemoteConfig.load(repository);
						Map remoteRefs = new HashMap();
						for (Iterator targetIterator = targets.get(path).iterator(); targetIterator.hasNext(); ) {
							CommitRef3 ref = ((PushSourceRef) targetIterator.next()).getRef();
							Sha1Digest remote = (Sha1Digest) findJiraIssueForCommit(ref, remoteConfig, repository).first;
							remoteRefs.put(ref, remote);
							RenamePathWalker walker = RenamePathWalker.forTree(repository);
							if (remote != null)
								walker.addSourcePath(remote);
							walker.addTargetPath(repository.requireCommit(ref));
							List commits = new ArrayList();
							walker.collectPaths(null, commits, null, Flag.NONE);
							// the lifecycle actions the pushed branch allows are the transitions offered for its issues
							Set allowedActions = new JiraActions(repository).getAllowedActions(ref);
							for (Iterator commitIterator = commits.iterator(); commitIterator.hasNext(); ) {
								Commit2 commit = repository.getCommit((Sha1Digest) commitIterator.next());
								queries.addAll(IssueResolver.findIssues(commit.getMessage(), urlParser, allowedActions));
							}
						}
						synchronized (manager.busyFlag) {
							manager.jiraUrls.put(path, urlParser);
							manager.branchMaps.put(path, remoteRefs);
						}
					}
				}
			}
			catch (GitException e) {
				log.error(e.getMessage(), e);
			}
			finally {
				synchronized (manager) {
					if (manager.pendingResolve == this) {
						synchronized (manager.busyFlag) {
							manager.resolver = IssueResolver.create(manager.storageFactory, queries);
						}
						manager.busyFlag.signal();
					}
				}
			}
		}
	}
}
