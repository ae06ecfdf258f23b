package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background preparation of the finish: fetches the tracked refs of the feature and main branches,
 * stops when main has diverged, collects the feature commits, the pull request state and a push
 * manager, and then shows the finish dialog on the UI thread.
 */
class FinishPrepareOperation implements Job {
   final FinishConsumer consumer;
   final RepositoryInfo repository;
   @Nullable
   final Remote remote;
   final IntegrateOperation operation;

   FinishPrepareOperation(FinishConsumer consumer, RepositoryInfo repository, @Nullable Remote remote, IntegrateOperation operation) {
      this.consumer = consumer;
      this.repository = repository;
      this.remote = remote;
      this.operation = operation;
   }

   @Override
   @Nullable
   public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
      ActionContext3 executor = this.consumer.context.getExecutor();
      ActionOptions uiContext = this.consumer.context.getUiContext();
      CommitRef3 mainBranch = this.consumer.relation.getResolvedHead();
      Path path = this.repository.getRootPath();
      // The client is closed once preparation is done; the dialog step only carries it along.
      try (RepositoryClient client = executor.getClientFactory().createClientEnvironment(this.repository)) {
         GitRepository gitRepository = client.openRepository().getHandle();
         RepoContext4 oldContext = RepoContext4.open(gitRepository, true);
         IntegrateOperation.fetchTrackedBranches(this.remote, oldContext, this.consumer.featureBranch, this.operation.mainBranch, client, progress, gitRepository);
         RepoContext4 repoContext = RepoContext4.open(gitRepository, true);
         EdtTask diverged = this.operation.resolveDivergedMain(this.operation.mainBranch, repoContext, gitRepository, new IntegrationSteps(IntegrateOperation.getMainBranchName(this.operation.mainBranch), this.remote != null));
         if (diverged != null) {
            return diverged;
         }

         Sha1Digest featureCommit = repoContext.resolveValue(this.consumer.featureBranch);
         Sha1Digest mainCommit = this.consumer.relation.requireHead(repoContext);
         List featureCommits = new ArrayList();
         List mainCommits = new ArrayList();
         CommitComparator.collectDifferences(featureCommit, mainCommit, featureCommits, mainCommits, ComparatorFactory.create(repoContext.getRefStore(), Set.of(), gitRepository).createComparator());
         // Main has no commits the feature lacks, so main can simply be fast-forwarded.
         boolean fastForwardOnly = mainCommits.isEmpty();
         // Without a remote there is nothing to request a pull from.
         PullRequestActionState pullRequestState = this.remote == null ? null : PullRequestActionState.create(this.consumer.featureBranch, this.consumer.relation.getHead(), this.repository, this.consumer.owner.connector, featureCommits, gitRepository);
         PushManager pushManager = new PushManager(executor.getClientFactory(), uiContext.getResolver(), uiContext.getTaskExecutor(), this.operation.uiContext);
         MultiMap messages = MultiMap.newDefaultMultimap();
         messages.put(path, new PushSourceRef(mainBranch, featureCommit));
         pushManager.startResolve(messages);
         return new FinishEdtAction(this, fastForwardOnly, this.consumer.deleteBranch, pullRequestState, mainBranch, progress, flag, new ObjectHolder(pushManager), path, client, messages);
      } catch (GitException ex) {
         return scope -> ExceptionReporter.report(ex, false, scope);
      }
   }
}
