/*
 * Syncs the local review database with each remote review database. It fetches from every remote,
 * packs refs if anything arrived, then pushes to every remote, writing a summary line after each
 * phase. With no commit refs it does nothing, and with an empty remote set it throws.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SyncDatabaseTask extends SingleRepositoryOperation {

	SyncDatabaseTask(ReviewDatabaseSync sync, RepoPaths paths) {
		super(paths);
	}

	@Nullable
	@Override
	protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag)
		throws GitException
	{
		ClientSession session = new ClientSession(client);

		CommitRefs lastfm = session.getCommitRefs();
		if (lastfm == null) {
			return null;
		}

		Set remotes = lastfm.getRefs();
		if (remotes.isEmpty()) {
			throw new GitException("No remotes to sync with.", "There must be a remote review database configured which the local review database can be synced with.");
		}

		boolean fetched = false;
		OutputListener out = output.getMonitor();
		Iterator remoteIterator = remotes.iterator();

		RefName remote;
		while (remoteIterator.hasNext()) {
			remote = (RefName) remoteIterator.next();
			ClientSession.fetchRemote(remote, client, out);
			// The fetched flag is OR-ed, so it turns true if any remote brings changes, and later
			// remotes are still fetched.
			fetched |= session.fetchChanges(remote);
		}

		output.writeError(fetched ? "New changes fetched" : "Nothing fetched");
		if (fetched) {
			// Refs are packed only when review changes arrived, which may bring many kept refs.
			client.createPackRefsCommand().packRefs(true, out);
		}

		ReviewNotesService service = new ReviewNotesService(client);
		boolean pushed = false;

		// Each remote is read in the body and pushed in the update clause; the remote variable
		// declared for the fetch loop is reused here.
		for (Iterator remoteIterator2 = remotes.iterator(); remoteIterator2.hasNext(); pushed |= service.pushRemote(remote, out)) {
			remote = (RefName) remoteIterator2.next();
		}

		output.writeError(pushed ? "Changes pushed" : "Nothing pushed");
		// No EdtTask is returned on any path.
		return null;
	}
}
