/*
 * Creates GitLab merge requests in one of two ways. fetchTargets asks the server for the source
 * project and returns a single target: the parent project for a fork, the source project
 * otherwise. createPullRequest casts its generic arguments to the GitLab types and calls
 * openCreateMergeRequest. There the CreateMergeRequestOverApiProp setting picks either a dialog
 * whose result CreateMergeRequestTask sends over the API, or the GitLab new-merge-request web page
 * opened in the browser.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitLabCreateMergeRequestAction
    extends AbstractPullRequestCreator {
  /**
   * Held once per class, but its value is read again on every openCreateMergeRequest call, so a
   * changed setting applies to the next invocation.
   */
  private static final BooleanProperty CREATE_OVER_API_PROP = new CreateMergeRequestOverApiProp();

  /**
   * Kept for resolveRepository, which uses it instead of its own config parameter, and for the tag
   * manager and account lookup in openCreateMergeRequest.
   */
  final ServiceLocator config;

  public GitLabCreateMergeRequestAction(@NotNull final ProviderRefreshRequester refreshListener,
                                        @NotNull final ServiceLocator config,
                                        @NotNull final ActionContext3 context) {
    super(GitLabTerms.GITLAB, refreshListener, config, context);

    this.config = config;
  }

  @Override
  @Nullable
  protected RepositoryMatches resolveRepository(@NotNull final SourceSelection source, @NotNull final ServiceLocator config) {
    return GitLabAction.findMergeRequest(source, this.config);
  }

  protected Set<?> computeMergeRequests(@NotNull final ServiceLocator config,
                                        @NotNull final SourceSelection source,
                                        @NotNull final GitLabProjectId sourceRepository,
                                        @NotNull final ShellScope monitor)
    throws GitException {
    final GitLabMergeRequestApi mrClient = GitLabAction.createConnection(true, config, source, sourceRepository, monitor);

    SiteProject sourceProject = mrClient.fetchProject();
    final GitLabProjectId targetId = sourceProject.getParentProject();

    // check if target is a different repo, use parent project if yes.
    if (targetId == null || Objects.equals(sourceRepository, targetId)) {
      // Not a fork, or a parent that is the source itself: the source project doubles as the
      // target, so the key uses the source id and the source project's repository.
      SiteProject targetProject = sourceProject;
      return Collections.singleton(new CacheKey(sourceRepository, targetProject.getRepository(), sourceProject));
    }

    // target has a parent project repository. Use it instead.
    final SiteProject targetProject = mrClient.withRepository(targetId).fetchProject();
    // For a fork, a second fetch goes to the parent through withRepository(targetId), and the key
    // pairs the parent id and repository with the source project.
    return Collections.singleton(new CacheKey(targetId, targetProject.getRepository(), sourceProject));
  }

  protected void openCreateMergeRequest(@NotNull final SourceSelection source, @NotNull final Set targetProjects,
                                        @NotNull final CommitRef3 branch,
                                        @NotNull final GitLabProjectId sourceRepository,
                                        @NotNull final SiteProject sourceProject,
                                        @Nullable final String description, @NotNull final ShellScope monitor,
                                        final ActionRunner callback) {
    // With the setting on, nothing is opened here directly: the task only receives a
    // CreateMergeRequestTask callback, which makes the API call with the values read from the
    // task.
    if (CREATE_OVER_API_PROP.getValueSynchronized()) {
      final CreateMergeRequestAction task = new CreateMergeRequestAction(targetProjects, branch, sourceProject.getCredentials(),
                                                                         sourceRepository, description, this.config.getTagManager(),
                                                                         monitor);
      task.setCallback(new CreateMergeRequestTask(this, task, callback, branch));
    }

    else {
      final GitLabAccountKey url = GitLabAction.findConfig(source, sourceRepository, this.config);
      // Without a GitLab account for this repository the browser URL cannot be built, so an error
      // dialog is shown and nothing is opened.
      if (url == null) {
        MessageDialogs.showError(
          "sgGitLabInvokeCreatePullRequest",
          "Create Pull Request",
          "Could not determine GitLab URL",
          "Is GitLab configured correctly in the Preferences?", false, monitor);
        return;
      }

      // the branch of the only target, if that target is the source repository
      CommitRef3 target = null;
      if (targetProjects.size() == 1) {
        PullRequestTarget targetProject = (PullRequestTarget)
                                            targetProjects.iterator().next();
        if (Objects.equals(sourceRepository, targetProject.getRepository()))
          target = targetProject.getBranch();
      }
      Assertions.assertTrue(target == null || target.isBranch());

      //noinspection ConstantConditions
      Assertions.assertTrue(branch.isBranch());

      // The URL is built from the account's site URL and the project's canonical path, and the
      // query parameter is merge_request[source_branch] with its brackets percent-encoded; for
      // canonical path group/app and branch feature/x it ends in
      // group/app/-/merge_requests/new?merge_request%5Bsource_branch%5D=feature/x.
      final ResourceUri browserUri = ResourceUri.append(GitLabAccountKey.getSiteUrl(url), sourceRepository.getCanonicalPath());
      final StringBuilder builder = new StringBuilder();
      builder.append(browserUri.toString());
      builder.append("/-/merge_requests/new?merge_request%5Bsource_branch%5D=");
      builder.append(branch.getNameWithoutRemote());

      BrowserLauncher.open(builder.toString());
    }
  }

  @Override
  protected void createPullRequest(@NotNull final SourceSelection source, @NotNull final Set targetProjects,
                                   @NotNull final CommitRef3 branch,
                                   @NotNull final RepositoryId sourceRepository,
                                   @NotNull final RepositoryChoice sourceProject,
                                   @Nullable final String description, @NotNull final ShellScope monitor,
                                   final ActionRunner callback) {
    // Only adapts the generic signature: the source repository and project must be GitLab types,
    // or the casts throw ClassCastException.
    openCreateMergeRequest(source, targetProjects, branch, (GitLabProjectId)sourceRepository,
                           ((SiteProject)sourceProject), description, monitor, callback);
  }

  @Override
  protected Set<?> fetchTargets(@NotNull final ServiceLocator config, @NotNull final SourceSelection source,
                                @NotNull final RepositoryId sourceRepository,
                                @NotNull final ShellScope monitor) throws GitException {
    // The cast requires a GitLab project id; the returned set holds the single key built by
    // computeMergeRequests.
    return computeMergeRequests(config, source, (GitLabProjectId)sourceRepository, monitor);
  }
}
