/*
 * Repository operation that finds where a new feature branch starts and then runs
 * FeatureStartCallback inside a submodule update. An explicit start commit is used as is, with no
 * main branch reset. Otherwise IntegrateOperation.updateMainBranch supplies the pair of start
 * commit and optional new main head. No follow-up task is returned.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FeatureStartOperation
extends SingleRepositoryOperation {
    final Sha1Digest startCommit;
    final CommitRelation mainBranch;
    final CommitRef3 branchName;
    final Set mainBranches;
    final ActionContext progress;

    FeatureStartOperation(FeatureStarter featureStarter, RepoPaths repoPaths, Sha1Digest sha1Digest, CommitRelation commitRelation, CommitRef3 commitRef3, Set set, ActionContext actionContext) {
        super(repoPaths);
        this.startCommit = sha1Digest;
        this.mainBranch = commitRelation;
        this.branchName = commitRef3;
        this.mainBranches = set;
        this.progress = actionContext;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext task, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
        NullablePair position;
        OutputListener monitor = output.getMonitor();
        Repository6 repository = repositoryClient.openRepository();
        GitRepository repo = repository.getHandle();
        ComparatorFactory comparatorFactory = ComparatorFactory.create(Repository4.read(repo, true), Set.of(), repo);
        if (this.startCommit != null) {
            // A null second value tells the callback to leave the main branch where it is.
            position = new NullablePair((Object)this.startCommit, null);
        } else {
            position = IntegrateOperation.updateMainBranch(true, this.mainBranch, comparatorFactory, RepoContext4.open(repo, true), repositoryClient, monitor);
        }
        // The callback gets the same client, monitor and opened repository that were used to
        // compute the position.
        SubmodulesUpdater.runUpdate(new FeatureStartCallback(this, repositoryClient, position, monitor, repository), OnOffAlways.on, repositoryClient, this.progress.getView(), this.progress.getUiContext(), output, changeListener, progress, flag);
        return null;
    }
}
