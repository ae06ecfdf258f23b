package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection of "push requests" for push across multiple repositories.
 */
public final class PushRequests {

	/**
	 * Keyed by RepoPaths, with one PushOptions per repository.
	 */
	private final Map requestsByRepository;
	private final PushManager manager;

	/**
	 * Initializes an empty collection of push requests.
	 */
	public PushRequests(@Nullable PushManager manager) {
		this.manager = manager;
		this.requestsByRepository = new HashMap();
	}

	/**
	 * Returns the set of repositories that have a push request
	 */
	@NotNull
	public Set getRepositories() {
		// A live view of the keys: requests added later show up in this set.
		return requestsByRepository.keySet();
	}

	/**
	 * @return The request associated with the specified repository
	 *
	 * @param repoPaths paths to repository in question
	 */
	@Nullable
	public PushOptions getRequest(@NotNull RepoPaths repoPaths) {
		return (PushOptions) requestsByRepository.get(repoPaths);
	}

	/**
	 * Appends a request to the push collection.
	 */
	public void addRequest(@NotNull PushOptions pushOpts) {
		// A second request for the same repository replaces the first one.
		requestsByRepository.put(pushOpts.getRepository(), pushOpts);
	}

	@Nullable
	public PushManager getManager() {
		return manager;
	}

	/** Records the action in the usage statistics, with the strongest force mode and whether JIRA is involved. */
	public void registerRefs(String action, ActionOptions options) {
		// Starts at 0, so with no requests the value recorded is action + ".0".
		int max = 0;
		for (Iterator requests = requestsByRepository.entrySet().iterator(); requests.hasNext(); ) {
			Map.Entry e = (Map.Entry) requests.next();
			PushOptions request = (PushOptions) e.getValue();
			PushMode mode = request.getForceMode();
			// Depends on the declaration order of PushMode, so reordering its constants changes
			// the recorded statistic.
			max = Math.max(max, mode.ordinal());
		}
		UsageStats stats = options.getUsageStats();
		stats.recordInvocation(action + "." + max);
		// A manager is present only when JIRA integration is involved, so its presence alone marks
		// the ".jira" statistic.
		if (manager != null)
			stats.recordInvocation(action + ".jira");
	}
}
