/*
 * Option handler used when the user confirms switching despite local changes. Its resetCache
 * resumes the start through FeatureStarter.startWithTargets with the captured arguments, passing
 * the main branch set both as suggestions and as the dialog's choices.
 */
package norterex;

import java.util.Set;

class StartFeatureRetry
extends OptionHandler2 {
    final Sha1Digest commit;
    final GitFlowState request;
    final RepoContext feature;
    final ActionContext progress;
    final Set mainBranches;
    final RepositoryRefresher runner;
    final FeatureStarter starter;

    StartFeatureRetry(FeatureStarter featureStarter, Sha1Digest sha1Digest, GitFlowState gitFlowState, RepoContext repoContext, ActionContext actionContext, Set set, RepositoryRefresher repositoryRefresher) {
        this.starter = featureStarter;
        this.commit = sha1Digest;
        this.request = gitFlowState;
        this.feature = repoContext;
        this.progress = actionContext;
        this.mainBranches = set;
        this.runner = repositoryRefresher;
    }

    @Override
    protected void resetCache() {
        this.starter.startWithTargets(this.commit, this.request, this.feature, this.progress, this.mainBranches, this.runner, this.mainBranches);
    }
}
