package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Determines which JIRA lifecycle actions are allowed for the issues of a pushed branch.
 */
final class JiraActions {

	private final GitFlowConfig issueFinder;
	private final Config config;

	public JiraActions(Repository6 repository) {
		this.issueFinder = GitFlowConfig.fromRepository(repository);
		this.config = repository.getConfig();
	}

	@NotNull
	public Set getAllowedActions(CommitRef3 targetRef) {
		// Feature and hotfix branches only ever allow "in progress", regardless of branch config.
		if (issueFinder != null && (issueFinder.isFeature(targetRef) || issueFinder.isHotfix(targetRef))) {
			return CollectionUtils.newHashSet(
				LifecycleAction.setInProgress, new LifecycleAction[0]
			);
		}

		try {
			// Branch config norterexJiraResolve defaults to true; a config error is logged and
			// leads to no actions at all.
			if (config.getBoolean("branch", targetRef.getNameWithoutRemote(), "norterexJiraResolve", true)) {
				return CollectionUtils.newHashSet(
					LifecycleAction.setInProgress,
					new LifecycleAction[]{LifecycleAction.resolve, LifecycleAction.close}
				);
			}
		} catch (GitConfigException e) {
			PushManager.log.error(e);
		}
		return Collections.emptySet();
	}
}
