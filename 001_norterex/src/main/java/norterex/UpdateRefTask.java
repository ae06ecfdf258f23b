/*
 * Moves one ref to a given commit: tags are re-created, other refs are updated in place, and the
 * ref that is the current branch is refused. It reports an EMPTY change when done. As a
 * HostingQueryFactory it builds a query for the new commit against a given set of ref names.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class UpdateRefTask extends SingleRepositoryOperation implements HostingQueryFactory {

    private final CommitRef3 ref;
    private final Sha1Digest newId;

    public UpdateRefTask(@NotNull CommitRef3 ref,
                         @NotNull Sha1Digest newId,
                         @NotNull RepoPaths repositoryPaths) {
        super(repositoryPaths);
        this.ref = ref;
        this.newId = newId;
    }

    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext context,
                                      @NotNull RepositoryClient client,
                                      @NotNull CommandOutputSink commandOutput,
                                      @NotNull RepositoryChangeListener changeListener,
                                      @NotNull ProgressSink progressSink,
                                      @NotNull Flag cancelFlag) throws GitException {
        OperationsLog.info("Update ref " + ref + " to " + newId + ".");
        // The comparison is with the current branch, so refs other than the checked-out one pass
        // this guard.
        if (ref.equals(client.openRepository().getCurrentBranch())) {
            throw new GitException("Can't update HEAD ref.", "Use Check Out or Reset to alter the HEAD.");
        }
        // Tags and other refs take different update paths; a tag keeps its stored signature when
        // LogGraphPresenter has an entry for it.
        if (ref.isTag()) {
            // The peel result may be null; then no signature is passed and the tag is created
            // without one.
            final SignedCommit refStoreEntry = Repository4.peel(ref, client.openRepository().getHandle());
            client.createTagCreateCommand().createTag(ref.getNameWithoutRemote(), new DigestLabel(newId), true, null, refStoreEntry != null ? refStoreEntry.getSignature() : null, commandOutput.getMonitor());
        } else {
            client.createRefCommand().updateRef(ref, newId, "Ref changed by " + GitUser.getAuthorEmail(), commandOutput.getMonitor());
        }
        // Reported with ChangeType.EMPTY.
        changeListener.notifyChanged(context, ChangeType.EMPTY, false);
        return null;
    }

    @Override
    public HostingQuery createQuery(@NotNull RefNameSet availableRefs) {
        // The query targets the new commit, not the ref's old target.
        return new CommitQuery(newId, availableRefs);
    }
}
