/*
 * Deletes the given tags in one repository, and when deleteRemote is set, also from each remote
 * read from the repository's config. Each tag is deleted locally first; only then is a delete
 * pushed to every remote in turn. A GitException on one remote is written to the output and the
 * loop moves on, while a failure in the local deletion ends the whole operation. No follow-up task
 * is returned.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteTagsOperation extends SingleRepositoryOperation {
    private final boolean deleteRemote;
    private final List tagNames;

    public DeleteTagsOperation(@NotNull RepoPaths data, @NotNull List tagNames, boolean deleteRemote) {
        super(data);

        this.tagNames = tagNames;
        this.deleteRemote = deleteRemote;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext lock, @NotNull RepositoryClient repository, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener eventManager, @NotNull ProgressSink progressMonitor, @NotNull Flag detector) throws GitException {
        LOG.info("Delete tag " + lock + " (tagName=" + this.tagNames + ")");
        RemoteConfig config = RemoteConfig.load(repository.openRepository());
        List remotes = config.getRemotes();
        // The list is reordered only when there are several remotes. Each origin remote is
        // inserted at the front, so [a, origin, b] becomes [origin, a, b], and a later origin goes
        // ahead of an earlier one.
        if (remotes.size() > 1) {
            // Put the origin remote in front of the others.
            List orderedRemotes = new ArrayList();
            Iterator iterator = remotes.iterator();

            while (iterator.hasNext()) {
                Remote remote = (Remote) iterator.next();
                if (remote.isOrigin()) {
                    orderedRemotes.add(0, remote);
                } else {
                    orderedRemotes.add(remote);
                }
            }

            remotes = orderedRemotes;
        }

        TagDeleteCommand command = repository.createTagDeleteCommand();
        Iterator iterator = this.tagNames.iterator();

        while (iterator.hasNext()) {
            String tagName = (String) iterator.next();
            // This call has no try block, so a GitException here stops the loop and leaves any
            // remaining tags untouched.
            command.deleteTag(tagName, output.getMonitor());
            if (this.deleteRemote) {
                Iterator remoteIterator = remotes.iterator();

                while (remoteIterator.hasNext()) {
                    Remote remote = (Remote) remoteIterator.next();

                    try {
                        // An empty source with the full tag ref as destination is git's push form
                        // for deleting that ref on the remote.
                        List refSpecs = Collections.singletonList(RefSpecMapping.of("", CommitRef3.tagRef(tagName).getFullName(), false));
                        PushResult result = repository.createGitPushCommand().push(remote, refSpecs, PushMode.off, false, false, null, output.getMonitor(), progressMonitor);
                        // Rejected refs in the push result are checked here, so a rejection thrown
                        // as a GitException ends up in the catch below.
                        PushOperation.checkRejectedRefs(result, output, true);
                    } catch (GitException e) {
                        // The tag stays deleted locally even when removing it from a remote fails.
                        output.writeOutput("Failed to delete tag '" + tagName + "' from remote '" + remote.toText() + "'");
                    }
                }
            }
        }

        return null;
    }
}
