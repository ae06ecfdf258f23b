/*
 * Adapts a RepositoryClient session to GitFlowService. Each override creates a fresh command
 * object from the session and forwards its arguments, often adding fixed flags, so no command
 * state carries over between calls. The same session is also handed to the ClientFlowService
 * superclass. The three boolean queries map to clean-working-tree checks. The flow steps map to
 * fetch, checkout, commit, merge, fast-forward, rebase, branch creation, ref setting, tagging,
 * tracking setup and symbolic-ref updates.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryDelegate extends ClientFlowService implements GitFlowService {
    /**
     * Source of every command object created below; it is the same client passed to the
     * superclass.
     */
    private final RepositoryClient session;

    public RepositoryDelegate(RepositoryClient session) {
        super(session);
        this.session = session;
    }

    @Override
    public Repository6 getRepository() throws GitStateException {
        // Opens the repository anew on each call, rather than caching it.
        return this.session.openRepository();
    }

    @Override
    public boolean isFeatureEnabled() throws GitException {
        // True only when the work-tree command reports a clean working tree for the fixed flags
        // true, false, true.
        return this.session.createWorkTreeCommand().isWorkingTreeClean(true, false, true);
    }

    @Override
    public boolean isSupported() throws GitException {
        WorkTreeCommand operation = this.session.createWorkTreeCommand();
        // Answers with the work-tree command's no-changes check over DirtyScope.DIRTY.
        return operation.hasNoChanges(DirtyScope.DIRTY);
    }

    /**
     * Same query as isSupported, with the extra flag set to true.
     */
    @Override
    public boolean isAvailable() throws GitException {
        WorkTreeCommand operation = this.session.createWorkTreeCommand();
        return operation.isCleanWorkingTree(true, DirtyScope.DIRTY);
    }

    @Override
    public void fetch(@NotNull Textual command, @NotNull OutputListener listener, @NotNull ProgressSink progress) throws GitException {
        // Delegates straight to the remote fetch, passing command, listener and progress through
        // unchanged.
        this.session.createRemoteFetch().fetchBranch(command, listener, progress);
    }

    @Override
    public void checkoutBranch(@NotNull NamedRef2 flowRef, @Nullable String originMessage, boolean fileArg, boolean force, @NotNull RepositoryChangeListener changeListener, @NotNull OutputListener listener, ProgressSink progress) throws GitException {
        // The updater is created before the checkout and used after it, so this order must stay:
        // build the updater, check out, then update submodules.
        SubmodulesUpdater updater = SubmodulesUpdater.create(this.session.getRepository(), false, ClientEnvironmentCache.fromEnvironment(this.session), null, null);
        GitCheckoutCommand commit = this.session.createGitCheckoutCommand();
        // The fourth argument is fixed to false, while fileArg and force come from the caller.
        commit.checkout(flowRef, originMessage, fileArg, false, force, listener, progress);
        // The submodule update runs with OnOffAlways.on and reports through the same listener,
        // change listener and progress.
        SubmodulesUpdater.updateSubmodulesOf(updater, null, true, false, OnOffAlways.on, listener, changeListener, progress, Flag.NONE);
    }

    @Override
    public void addBranch(@NotNull String branchName, @Nullable PersonIdent2 author, @NotNull OutputListener listener, ProgressSink progress) throws GitException {
        CommitCommand fetch = this.session.createCommitCommand();
        // Runs a commit whose first argument is branchName, with the author passed through and the
        // other flags fixed.
        fetch.commitChanges(branchName, false, false, true, false, false, author, listener, progress);
    }

    @Override
    public void merge(@NotNull NamedRef2 targetRef, boolean forceAdd, @NotNull MergeStrategy mergeStrategy, @Nullable String mergeMessage, @NotNull OutputListener listener) throws GitException {
        MergeCommand tag = this.session.createMergeCommand();
        tag.merge(targetRef, forceAdd, mergeStrategy, mergeMessage, listener);
    }

    @Override
    public void checkout(@NotNull NamedRef2 flowRef, @NotNull OutputListener listener) throws GitException {
        MergeCommand tag = this.session.createMergeCommand();
        // Performs a fast-forward to flowRef through the merge command.
        tag.fastForward(flowRef, listener);
    }

    @Override
    public void createBranch(@Nullable NamedRef2 flowRef, @Nullable Sha1Digest oldId, @NotNull NamedRef2 newId, boolean processNames, @NotNull OutputListener listener, @NotNull ProgressSink progress, @NotNull Flag noOrigin) throws GitException {
        RebaseCommand status = this.session.createRebaseCommand();
        // Performs a rebase with flowRef, oldId and newId, fixing the two extra flags to false and
        // true; noOrigin is not passed on.
        status.rebase(flowRef, oldId, newId, processNames, false, true, listener, progress);
    }

    @Override
    public void publishBranch(@NotNull CommitRef3 targetRef, @Nullable NamedRef2 renameFrom, boolean renameFileOnly, @NotNull OutputListener listener) throws GitException {
        BranchCreateCommand branch = this.session.createBranchCommand();
        // Creates the branch at targetRef, optionally from renameFrom.
        branch.create(targetRef, renameFrom, renameFileOnly, listener);
    }

    @Override
    public void deleteBranch(@NotNull CommitRef3 commitRef, @NotNull OutputListener listener) throws GitException {
        RepositoryRefs refs = RepositoryRefs.load(this.session);
        // Loads the refs for the session, then sets commitRef through them.
        refs.setRef(commitRef, listener);
    }

    @Override
    public void createTag(@NotNull String branchName, @NotNull NamedRef2 targetRef, boolean force, @Nullable String createRef, @NotNull OutputListener listener) throws GitException {
        TagCreateCommand blame = this.session.createTagCreateCommand();
        // The fourth argument to createTag is always null; createRef is passed in fifth position.
        blame.createTag(branchName, targetRef, force, null, createRef, listener);
    }

    @Override
    public void mergeBranches(@NotNull CommitRef3 remote, @NotNull CommitRef3 branch, @NotNull OutputListener listener) throws GitException {
        // Sets up tracking between the remote and the local branch via the session's remote
        // config.
        RemoteConfig.configureTracking(remote, branch, listener, this.session);
    }

    @Override
    public void rebaseOnto(@NotNull CommitRef3 mergedRef, @NotNull CommitRef3 targetRef, @Nullable String createRef, @NotNull OutputListener listener) throws GitException {
        RefCommand pick = this.session.createRefCommand();
        // Updates the symbolic ref mergedRef to point at targetRef, with createRef passed through.
        pick.updateSymbolicRef(mergedRef, targetRef, createRef, listener);
    }

    @Override
    public void executeOperation(@NotNull FlowOperation operation, @NotNull String localName, boolean remoteName, @NotNull OutputListener listener, @NotNull ProgressSink progress, @NotNull GlobalStashSettingsProvider option, @NotNull ShellScope settings) throws GitException {
        // The operation runs inside the StashOnDemand callback, with the listener and progress
        // that callback receives, and only once execute() is called. StashOnDemand itself gets
        // ProgressSink.NONE.
        StashOnDemand.create(localName, this.session, listener, false, remoteName, ProgressSink.NONE, option, settings, (answer, stashChanges, l, p) -> {
            // The callback requires that the stash answer is not yes before running the operation.
            Assertions.assertTrue(answer != StashOperation.yes);
            operation.runOperation(l, p);
        }).execute();
    }

    @Override
    public void refresh(@NotNull RepositoryChangeListener changeListener, @NotNull OutputListener listener) throws GitException {
        // Updates submodules for the session with the first three arguments null and TextSink.NONE
        // as the text sink.
        SubmodulesUpdater.updateSubmodules(null, null, null, this.session, listener, changeListener, TextSink.NONE, Flag.NONE);
    }
}
