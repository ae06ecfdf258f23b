package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.notes.NoteMap;
import org.eclipse.jgit.notes.NoteMapMerger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review database of one repository, kept with git notes on the notes ref {@link #DATABASE_REF}.
 * Every version of a {@link NoteEntry} is one note: its record (target, path and the
 * {@link NoteMessage}) is annotated on the entry's content hash. A remote's database is fetched to
 * {@link #REMOTES_PREFIX} plus the remote name; the remotes with such a copy are the review remotes.
 * Commits that notes point at are kept reachable by refs under {@link #KEEP_PREFIX}, so they travel
 * with the database.
 */
public class ClientSession {
	private static final Logger2 LOG = Log.getLogger("norterex.review");

	static final String DATABASE_REF = "refs/notes/norterex/review";
	static final String REMOTES_PREFIX = "refs/notes/norterex/remotes/";
	static final String KEEP_PREFIX = "refs/norterex/review/keep/";
	private static final String SYNC_PREFIX = "sync";

	private final FlowServiceBase context;

	public ClientSession(@NotNull RepositoryClient client) {
		this(new ClientFlowService(client));
	}

	public ClientSession(@NotNull FlowServiceBase context) {
		this.context = context;
	}

	/**
	 * The database head and the review remotes, or null when the repository has no review database.
	 */
	@Nullable
	public static CommitRefs getCommitRefs(@NotNull GitRepository repository) throws RepositoryException {
		try (Repository store = openStore(repository)) {
			Ref head = store.exactRef(DATABASE_REF);
			if (head == null) {
				return null;
			}
			return new CommitRefs(ObjectIds.fromObjectId(head.getObjectId()), listRemotes(store));
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	/**
	 * Each filter takes the notes whose target is of its kind (commits, refs, notes, global
	 * prefixes) and listed in it; null takes all of that kind, an empty set none. Paths filter the
	 * notes' paths the same way. Versions that another version replaces are left out.
	 */
	@NotNull
	public static List<NoteEntry> queryNotes(@Nullable Set commits, @Nullable Set refs, @Nullable Set notes, @Nullable Set prefixes, @Nullable Set paths, @NotNull GitRepository repository) throws RepositoryException {
		List<NoteEntry> result = new ArrayList<>();
		try (Repository store = openStore(repository); RevWalk walk = new RevWalk(store)) {
			Ref head = store.exactRef(DATABASE_REF);
			if (head == null) {
				return result;
			}
			ObjectReader reader = walk.getObjectReader();
			RevCommit local = walk.parseCommit(head.getObjectId());
			List<Record> records = readRecords(NoteMap.read(reader, local), reader);

			Set<String> replaced = new HashSet<>();
			for (Record record : records) {
				replaced.addAll(record.message.getReplaces());
			}

			// For each review remote: its copy, and the state both sides last shared.
			Map<RefName, NoteMap[]> copies = new LinkedHashMap<>();
			for (RefName remote : listRemotes(store)) {
				Ref copy = store.exactRef(REMOTES_PREFIX + remote.toText());
				RevCommit theirs = walk.parseCommit(copy.getObjectId());
				RevCommit base = mergeBase(store, local, theirs);
				copies.put(remote, new NoteMap[]{NoteMap.read(reader, theirs), base != null ? NoteMap.read(reader, walk.parseCommit(base)) : null});
			}

			for (Record record : records) {
				if (replaced.contains(NoteMessage.serialize(record.message)) || !matches(record.target, record.path, commits, refs, notes, prefixes, paths)) {
					continue;
				}

				NoteEntry entry = record.toEntry(null, null);
				ObjectId id = toObjectId(entry.getContentHash());
				Set<RefName> deleted = new HashSet<>();
				Set<RefName> pending = new HashSet<>();
				for (Map.Entry<RefName, NoteMap[]> copy : copies.entrySet()) {
					if (copy.getValue()[0].contains(id)) {
						continue;
					}
					// Missing on the remote: deleted there if both sides had it, else not pushed yet.
					NoteMap base = copy.getValue()[1];
					if (base != null && base.contains(id)) {
						deleted.add(copy.getKey());
					} else {
						pending.add(copy.getKey());
					}
				}
				result.add(record.toEntry(deleted.isEmpty() ? null : deleted, pending.isEmpty() ? null : pending));
			}
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
		return result;
	}

	/**
	 * Fetches the review database of the remote into its copy; fails when the remote has none.
	 */
	public static void fetchRemote(@NotNull Textual remote, @NotNull RepositoryClient client, @NotNull OutputListener listener) throws GitException {
		new ClientSession(client).fetchDatabase(remote, listener);
	}

	/**
	 * Fetches the review database of the remote if it is one of the review remotes.
	 */
	public static void refreshRemote(@NotNull Textual remote, @NotNull RepositoryClient client, @NotNull OutputListener listener) throws GitException {
		if (isReviewRemote(remote, client)) {
			fetchRemote(remote, client, listener);
		}
	}

	/**
	 * Merges the fetched copy of a review remote into the local database.
	 */
	public static void refreshRemote(@NotNull Textual remote, @NotNull RepositoryClient client) throws GitException {
		if (isReviewRemote(remote, client)) {
			new ClientSession(client).fetchChanges(remote);
		}
	}

	@Nullable
	public CommitRefs getCommitRefs() throws RepositoryException, GitStateException {
		return getCommitRefs(context.getGitRepository());
	}

	@Nullable
	public CommitData getHeadCommit() throws RepositoryException, GitStateException {
		GitRepository repository = context.getGitRepository();
		try (Repository store = openStore(repository)) {
			Ref head = store.exactRef(DATABASE_REF);
			return head != null ? repository.readCommit(ObjectIds.fromObjectId(head.getObjectId())) : null;
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	@NotNull
	public String getDescription() throws GitStateException {
		return DATABASE_REF + " in " + context.getGitRepository().getCommonDir();
	}

	/**
	 * The users stored in the database.
	 */
	@NotNull
	public ReviewUserList getDatabase() throws GitException {
		return ReviewUserList.fromSession(context.getGitRepository());
	}

	/**
	 * The remotes whose review database has been fetched.
	 */
	@NotNull
	public Set<RefName> listIds() throws RepositoryException, GitStateException {
		try (Repository store = openStore(context.getGitRepository())) {
			return listRemotes(store);
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	@NotNull
	public List<NoteEntry> queryNotes(@Nullable Set commits, @Nullable Set refs, @Nullable Set notes, @Nullable Set prefixes, @Nullable Set paths) throws RepositoryException, GitStateException {
		return queryNotes(commits, refs, notes, prefixes, paths, context.getGitRepository());
	}

	@NotNull
	public NoteEntry createNote(@NotNull HistoryTarget target, @Nullable FsPath path, @NotNull String text, @Nullable Map map) throws GitException {
		return createNote(NoteKey.generate(context.getRandom()), target, path, text, map);
	}

	@NotNull
	public NoteEntry createNote(@NotNull NoteKey key, @NotNull HistoryTarget target, @Nullable FsPath path, @NotNull String text, @Nullable Map map) throws GitException {
		Record record = new Record(key, target, path, NoteMessage.create(key, text, map));
		commit(Collections.emptyList(), record, "Create note " + key.toPlainString());
		Set<RefName> remotes = listIds();
		return record.toEntry(null, remotes.isEmpty() ? null : remotes);
	}

	/**
	 * Writes a new version of the note that replaces it and the other given notes; a null target or
	 * path keeps the note's own.
	 */
	public void updateNote(@NotNull NoteEntry note, @Nullable HistoryTarget target, @Nullable FsPath path, @NotNull String text, @Nullable Map map, @NotNull NoteEntry... others) throws GitException {
		List<NoteEntry> replaced = new ArrayList<>();
		replaced.add(note);
		replaced.addAll(Arrays.asList(others));
		List<NoteMessage> parents = new ArrayList<>();
		for (NoteEntry entry : replaced) {
			parents.add(entry.getMessage());
		}

		NoteMessage message = NoteMessage.createWithReplaces(note.getKey(), text, map, parents);
		Record record = new Record(note.getKey(), target != null ? target : note.getTarget(), path != null ? path : note.getPath(), message);
		commit(replaced, record, "Update note " + note.getKey().toPlainString());
	}

	public void deleteNotes(@NotNull Collection notes, @Nullable String message) throws GitException {
		if (notes.isEmpty()) {
			return;
		}
		commit(notes, null, message != null ? message : "Delete " + notes.size() + " note(s)");
	}

	/**
	 * Records whether sync is enabled and by which build; creates the database if there is none.
	 */
	public void updateSyncStatus(@NotNull String buildNumber, boolean enabled) throws GitException {
		Map<String, String> map = new HashMap<>();
		map.put("enabled", String.valueOf(enabled));
		map.put("build", buildNumber);

		List<NoteEntry> status = new ArrayList<>(queryNotes(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.singleton(SYNC_PREFIX), null));
		if (status.isEmpty()) {
			createNote(HistoryTarget.ofGlobalPrefix(SYNC_PREFIX), null, "", map);
		} else {
			NoteEntry first = status.removeFirst();
			updateNote(first, null, null, "", map, status.toArray(new NoteEntry[0]));
		}
	}

	/**
	 * Deletes the local database, the copies of the remotes' databases and the kept commit refs.
	 */
	public void disposeDatabase() throws GitException {
		List<String> names = new ArrayList<>();
		try (Repository store = openStore(context.getGitRepository())) {
			for (Ref ref : store.getRefDatabase().getRefsByPrefix(REMOTES_PREFIX)) {
				names.add(ref.getName());
			}
			for (Ref ref : store.getRefDatabase().getRefsByPrefix(KEEP_PREFIX)) {
				names.add(ref.getName());
			}
			if (store.exactRef(DATABASE_REF) != null) {
				names.add(DATABASE_REF);
			}
		} catch (IOException e) {
			throw new RepositoryException(e);
		}

		for (String name : names) {
			context.updateRef(CommitRef3.fromName(name), OutputListener.SILENT);
		}
	}

	/**
	 * Fetches the remote's database and merges it into the local one, which is created from it if
	 * there is none yet.
	 */
	public void refreshFor(@NotNull Textual remote) throws GitException {
		fetchDatabase(remote, OutputListener.SILENT);
		fetchChanges(remote);
	}

	/**
	 * Merges the fetched copy of the remote's database into the local database; returns whether the
	 * local database changed.
	 */
	public boolean fetchChanges(@NotNull Textual remote) throws GitException {
		GitRepository repository = context.getGitRepository();
		ObjectId merged;
		try (Repository store = openStore(repository); RevWalk walk = new RevWalk(store); ObjectInserter inserter = store.newObjectInserter()) {
			Ref copy = store.exactRef(REMOTES_PREFIX + remote.toText());
			if (copy == null) {
				return false;
			}

			RevCommit theirs = walk.parseCommit(copy.getObjectId());
			Ref head = store.exactRef(DATABASE_REF);
			if (head == null) {
				merged = theirs;
			} else {
				RevCommit ours = walk.parseCommit(head.getObjectId());
				RevCommit base = mergeBase(store, ours, theirs);
				if (theirs.equals(base)) {
					return false;
				}
				if (ours.equals(base)) {
					merged = theirs;
				} else {
					ObjectReader reader = walk.getObjectReader();
					NoteMap baseMap = base != null ? NoteMap.read(reader, walk.parseCommit(base)) : NoteMap.newEmptyMap();
					NoteMap result = new NoteMapMerger(store).merge(baseMap, NoteMap.read(reader, ours), NoteMap.read(reader, theirs));

					CommitBuilder builder = newCommit(repository);
					builder.setTreeId(result.writeTree(inserter));
					builder.setParentIds(ours, theirs);
					builder.setMessage("Merge review database of '" + remote.toText() + "'");
					merged = inserter.insert(builder);
					inserter.flush();
				}
			}
		} catch (IOException e) {
			throw new RepositoryException(e);
		}

		repository.reopen();
		context.updateRefAt(CommitRef3.fromName(DATABASE_REF), ObjectIds.fromObjectId(merged), "review: merge " + remote.toText(), OutputListener.SILENT);
		return true;
	}

	/**
	 * Pushes the local database and the kept commits to the remote; returns false when the remote
	 * already has the local state.
	 */
	public boolean push(@NotNull Textual remote, @NotNull OutputListener listener) throws GitException {
		return pushDatabase(remote, Collections.emptyList(), false, listener);
	}

	/**
	 * Drops the kept commit refs for which {@code keep} fails, given the commits reachable from the
	 * remote's branches, here and on the remote, and pushes the database there. Returns whether
	 * anything was pruned or pushed.
	 */
	public boolean pruneRefs(@NotNull Textual remote, boolean force, @NotNull BiPredicate<Sha1Digest, Set<Sha1Digest>> keep, @NotNull OutputListener listener) throws GitException {
		Set<Sha1Digest> reachables = new HashSet<>();
		List<CommitRef3> pruned = new ArrayList<>();
		try (Repository store = openStore(context.getGitRepository()); RevWalk walk = new RevWalk(store)) {
			for (Ref ref : store.getRefDatabase().getRefsByPrefix(Constants.R_REMOTES + remote.toText() + "/")) {
				RevObject object = walk.peel(walk.parseAny(ref.getObjectId()));
				if (object instanceof RevCommit commit) {
					walk.markStart(commit);
				}
			}
			for (RevCommit commit : walk) {
				reachables.add(ObjectIds.fromObjectId(commit.getId()));
			}

			for (Ref ref : store.getRefDatabase().getRefsByPrefix(KEEP_PREFIX)) {
				if (!keep.test(ObjectIds.fromObjectId(ref.getObjectId()), reachables)) {
					pruned.add(CommitRef3.fromName(ref.getName()));
				}
			}
		} catch (IOException e) {
			throw new RepositoryException(e);
		}

		for (CommitRef3 ref : pruned) {
			context.updateRef(ref, listener);
		}
		return pushDatabase(remote, pruned, force, listener) || !pruned.isEmpty();
	}

	private boolean pushDatabase(@NotNull Textual remote, @NotNull List<CommitRef3> deleted, boolean force, @NotNull OutputListener listener) throws GitException {
		GitRepository repository = context.getGitRepository();
		CommitRef3 copyRef = CommitRef3.fromName(REMOTES_PREFIX + remote.toText());
		Sha1Digest head;
		Sha1Digest copy;
		try (Repository store = openStore(repository)) {
			Ref local = store.exactRef(DATABASE_REF);
			if (local == null) {
				return false;
			}
			head = ObjectIds.fromObjectId(local.getObjectId());
			Ref remoteCopy = store.exactRef(copyRef.getFullName());
			copy = remoteCopy != null ? ObjectIds.fromObjectId(remoteCopy.getObjectId()) : null;
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
		if (head.equals(copy) && deleted.isEmpty()) {
			return false;
		}

		List<RefSpecMapping> refSpecs = new ArrayList<>();
		refSpecs.add(RefSpecMapping.of(DATABASE_REF, DATABASE_REF, force));
		refSpecs.add(RefSpecMapping.of(KEEP_PREFIX + "*", KEEP_PREFIX + "*", false));
		for (CommitRef3 ref : deleted) {
			refSpecs.add(RefSpecMapping.of("", ref.getFullName(), false));
		}
		if (context.runQuery(remote, refSpecs, force, listener, ProgressSink.NONE)) {
			throw new GitException("The review database could not be pushed to '" + remote.toText() + "'.",
				"The review database of '" + remote.toText() + "' has changed in the meantime. Sync the review database and try again.");
		}

		context.updateRefAt(copyRef, head, "review: push to " + remote.toText(), OutputListener.SILENT);
		return !head.equals(copy);
	}

	private void fetchDatabase(@NotNull Textual remote, @NotNull OutputListener listener) throws GitException {
		List<RefSpecMapping> refSpecs = new ArrayList<>();
		refSpecs.add(RefSpecMapping.of(DATABASE_REF, REMOTES_PREFIX + remote.toText(), true));
		refSpecs.add(RefSpecMapping.of(KEEP_PREFIX + "*", KEEP_PREFIX + "*", false));
		context.loadCommits(remote, refSpecs, false, false, listener, ProgressSink.NONE);
	}

	/**
	 * Writes one commit on the database that removes the given notes and adds the record, and keeps
	 * the record's target commit reachable.
	 */
	private void commit(@NotNull Collection removed, @Nullable Record added, @NotNull String message) throws GitException {
		GitRepository repository = context.getGitRepository();
		ObjectId commitId;
		Sha1Digest keptCommit = null;
		try (Repository store = openStore(repository); RevWalk walk = new RevWalk(store); ObjectInserter inserter = store.newObjectInserter()) {
			Ref head = store.exactRef(DATABASE_REF);
			RevCommit parent = head != null ? walk.parseCommit(head.getObjectId()) : null;
			NoteMap map = parent != null ? NoteMap.read(walk.getObjectReader(), parent) : NoteMap.newEmptyMap();

			for (NoteEntry note : (Collection<NoteEntry>) removed) {
				map.remove(toObjectId(note.getContentHash()));
			}
			if (added != null) {
				NoteEntry entry = added.toEntry(null, null);
				map.set(toObjectId(entry.getContentHash()), inserter.insert(Constants.OBJ_BLOB, added.bytes));

				Sha1Digest target = added.target.getCommit();
				if (target != null && store.exactRef(KEEP_PREFIX + target.toHexString()) == null) {
					keptCommit = target;
				}
			}

			CommitBuilder builder = newCommit(repository);
			builder.setTreeId(map.writeTree(inserter));
			if (parent != null) {
				builder.setParentId(parent);
			}
			builder.setMessage(message);
			commitId = inserter.insert(builder);
			inserter.flush();
		} catch (IOException e) {
			throw new RepositoryException(e);
		}

		repository.reopen();
		context.updateRefAt(CommitRef3.fromName(DATABASE_REF), ObjectIds.fromObjectId(commitId), "review: " + message, OutputListener.SILENT);
		if (keptCommit != null) {
			context.updateRefAt(CommitRef3.fromName(KEEP_PREFIX + keptCommit.toHexString()), keptCommit, null, OutputListener.SILENT);
		}
	}

	@NotNull
	private CommitBuilder newCommit(@NotNull GitRepository repository) throws GitStateException {
		PersonIdent2 user = context.getCurrentRef();
		PersonIdent ident = (user != null ? user : repository.createDefaultIdent()).toPersonIdent();
		CommitBuilder builder = new CommitBuilder();
		builder.setAuthor(ident);
		builder.setCommitter(ident);
		return builder;
	}

	private static boolean isReviewRemote(@NotNull Textual remote, @NotNull RepositoryClient client) throws GitException {
		CommitRefs refs = getCommitRefs(client.openRepository().getHandle());
		return refs != null && refs.getRefs().contains(new RefName(remote.toText()));
	}

	private static boolean matches(@NotNull HistoryTarget target, @Nullable FsPath path, @Nullable Set commits, @Nullable Set refs, @Nullable Set notes, @Nullable Set prefixes, @Nullable Set paths) {
		if (paths != null && !paths.contains(path)) {
			return false;
		}
		if (target.getGlobalPrefix() != null) {
			return prefixes == null || prefixes.contains(target.getGlobalPrefix());
		}
		if (target.getNote() != null) {
			return notes == null || notes.contains(target.getNote());
		}
		if (target.getRef() != null) {
			return refs == null || refs.contains(target.getRef());
		}
		return commits == null || commits.contains(target.getCommit());
	}

	@NotNull
	private static Repository openStore(@NotNull GitRepository repository) throws IOException {
		// Refs and objects live in the common directory, also for a linked worktree.
		return new FileRepositoryBuilder().setGitDir(repository.getCommonDir().toFile()).setMustExist(true).build();
	}

	@NotNull
	private static Set<RefName> listRemotes(@NotNull Repository store) throws IOException {
		Set<RefName> remotes = new HashSet<>();
		for (Ref ref : store.getRefDatabase().getRefsByPrefix(REMOTES_PREFIX)) {
			remotes.add(new RefName(ref.getName().substring(REMOTES_PREFIX.length())));
		}
		return remotes;
	}

	@Nullable
	private static RevCommit mergeBase(@NotNull Repository store, @NotNull RevCommit a, @NotNull RevCommit b) throws IOException {
		try (RevWalk walk = new RevWalk(store)) {
			walk.setRevFilter(RevFilter.MERGE_BASE);
			walk.markStart(walk.parseCommit(a));
			walk.markStart(walk.parseCommit(b));
			return walk.next();
		}
	}

	@NotNull
	private static ObjectId toObjectId(@NotNull NoteKey key) {
		return ObjectId.fromString(key.toPlainString());
	}

	@NotNull
	private static List<Record> readRecords(@NotNull NoteMap map, @NotNull ObjectReader reader) throws IOException {
		List<Record> records = new ArrayList<>();
		for (Note note : map) {
			byte[] bytes = reader.open(note.getData(), Constants.OBJ_BLOB).getCachedBytes(Integer.MAX_VALUE);
			Record record = Record.parse(bytes);
			if (record == null) {
				LOG.warn("Invalid review note on " + note.name() + ".");
				continue;
			}
			records.add(record);
		}
		return records;
	}

	/**
	 * One stored version: "key", "target" and optional "path" lines, an empty line, then the
	 * written {@link NoteMessage}.
	 */
	private static final class Record {
		final NoteKey key;
		final HistoryTarget target;
		final FsPath path;
		final NoteMessage message;
		final byte[] bytes;

		Record(@NotNull NoteKey key, @NotNull HistoryTarget target, @Nullable FsPath path, @NotNull NoteMessage message) {
			this.key = key;
			this.target = target;
			this.path = path;
			this.message = message;

			StringBuilder header = new StringBuilder();
			header.append("key ").append(key.toPlainString()).append("\n");
			if (target.getGlobalPrefix() != null) {
				header.append("target prefix ").append(target.getGlobalPrefix()).append("\n");
			} else if (target.getNote() != null) {
				header.append("target note ").append(target.getNote().toPlainString()).append("\n");
			} else if (target.getRef() != null) {
				header.append("target ref ").append(Assertions.requireNotNull(target.getCommit()).toHexString()).append(" ").append(target.getRef().getFullName()).append("\n");
			} else {
				header.append("target commit ").append(Assertions.requireNotNull(target.getCommit()).toHexString()).append("\n");
			}
			if (path != null) {
				header.append("path ").append(path.getPathString()).append("\n");
			}
			header.append("\n");

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				stream.write(header.toString().getBytes(StandardCharsets.UTF_8));
				NoteMessage.write(message, stream);
			} catch (IOException e) {
				throw new BugException(e);
			}
			this.bytes = stream.toByteArray();
		}

		/**
		 * Each version has its own source path, so equal versions share the content hash they are
		 * annotated on.
		 */
		@NotNull
		NoteEntry toEntry(@Nullable Set excluded, @Nullable Set included) {
			FsPath sourceRef = FsPath.fromPath(key.toPlainString() + "/" + NoteMessage.computeDigest(bytes));
			return new NoteEntry(key, target, path, message, excluded, included, sourceRef);
		}

		@Nullable
		static Record parse(byte[] bytes) throws IOException {
			InputStream stream = new ByteArrayInputStream(bytes);
			NoteKey key = null;
			HistoryTarget target = null;
			FsPath path = null;
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int read = stream.read(); read != -1; read = stream.read()) {
				if (read != '\n') {
					line.write(read);
					continue;
				}
				String text = line.toString(StandardCharsets.UTF_8);
				line.reset();
				if (text.isEmpty()) {
					if (key == null || target == null) {
						return null;
					}
					Record record = new Record(key, target, path, NoteMessage.read(stream));
					// A record that does not write back to the same bytes was not written here.
					return Arrays.equals(record.bytes, bytes) ? record : null;
				}
				List<String> parts = Arrays.asList(text.split(" ", 4));
				if (parts.get(0).equals("key") && parts.size() == 2) {
					key = NoteKey.parse(parts.get(1));
				} else if (parts.get(0).equals("path") && parts.size() >= 2) {
					path = FsPath.fromPath(text.substring("path ".length()));
				} else if (parts.get(0).equals("target") && parts.size() >= 3) {
					target = parseTarget(parts, text);
				}
			}
			return null;
		}

		@Nullable
		private static HistoryTarget parseTarget(@NotNull List<String> parts, @NotNull String text) {
			String kind = parts.get(1);
			String value = parts.get(2);
			switch (kind) {
				case "prefix":
					return HistoryTarget.ofGlobalPrefix(text.substring("target prefix ".length()));
				case "note":
					NoteKey note = NoteKey.parse(value);
					return note != null ? HistoryTarget.ofNote(note) : null;
				case "commit":
					return ObjectIds.isValidId(value) ? HistoryTarget.ofCommit(ObjectIds.parseId(value)) : null;
				case "ref":
					return parts.size() == 4 && ObjectIds.isValidId(value) ? HistoryTarget.ofRef(CommitRef3.fromName(parts.get(3)), ObjectIds.parseId(value)) : null;
				default:
					return null;
			}
		}
	}
}
