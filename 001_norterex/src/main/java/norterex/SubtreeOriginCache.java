/*
 * Persists subtree entries keyed by merge commit, and the commits that detection has already
 * processed, in a versioned cache file. Format 1 holds an entry count, then per entry the merge
 * id, the optional mainline id, the split id and the prefix as length-prefixed UTF-8, followed by
 * a count and the processed commit ids. Writing sorts both sections by hex id, so equal content
 * gives equal bytes. When the enabled property is off, loading yields no data and additions are
 * ignored.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SubtreeOriginCache extends VersionedFileCache {
	private static final Logger2 LOG = Log.getLogger("git.node.cache");

	/**
	 * Read once when the class loads; later property changes are not seen.
	 */
	public static final boolean enabled = new SubtreesEnabledProperty().getValueSynchronized();


	private Map/*<Sha1Digest, SubtreeEntry>*/ origins;
	/**
	 * Commits detection has already processed, persisted as the second file section.
	 */
	private Set/*<Sha1Digest>*/ splitCommits;


	public SubtreeOriginCache(Path dir) {
		super(dir, "norterex-subtree-origin-cache", 1, "subtrees");
		origins = new HashMap();
		splitCommits = new HashSet();
	}

	@Override
	protected ReadResult readCache(final int formatVersion, final ChannelByteReader reader, final Path cacheFile)
		throws IOException {
		if (!enabled) {
			return new ReadResult("Subtrees have been disabled.", false, null);
		}

		if (formatVersion == 1) {

			// origins...
			final int totalSize = reader.readInt();
			// Loaded into new collections and swapped in only after both sections are read, so a
			// failed read leaves the current contents.
			final Map newOrigins = new HashMap();

			for (int i = 0; i < totalSize; i++) {
				Sha1Digest mergeCommit = CommitNodeFileCache.readRequiredObjectId(reader);
				// The mainline id is the only optional id in an entry.
				Sha1Digest mainlineCommit = CommitNodeFileCache.readObjectId(reader);
				Sha1Digest subtreeCommit = CommitNodeFileCache.readRequiredObjectId(reader);
				FsPath dir = readString(reader);
				newOrigins.put(mergeCommit, SubtreeEntry.create(mergeCommit, mainlineCommit, subtreeCommit, dir));
			}

			// split commits...
			final Set newSplitCommits = new HashSet();
			final int splitCommitCount = reader.readInt();
			for (int i=0; i<splitCommitCount; i++) {
				newSplitCommits.add(CommitNodeFileCache.readObjectId(reader));
			}

			origins = newOrigins;
			splitCommits = newSplitCommits;

			return new ReadResult(origins.size() + " subtree origins", false, null);
		}

		// Any other format version gives a reset result without data.
		return new ReadResult("Unsupported format '" + formatVersion + "', resetting.", true, null);
	}

	@Override
	protected String writeCache(final DataOutputStream stream, final Path cacheFile) throws IOException {
		final ObjectIdWriter objectIdWriter = new ObjectIdWriter();

		//--------------------------------------------
		// write origins...
		final List/*<Sha1Digest>*/ sortKeys = CollectionUtils.sortedCopy(origins.keySet(), Comparator.comparing(Sha1Digest::toHexString));
		stream.writeInt(sortKeys.size());
		for(Iterator/*<Sha1Digest>*/ it = sortKeys.iterator(); it.hasNext();) {
			final Sha1Digest key = (Sha1Digest) it.next();
			final SubtreeEntry entry = (SubtreeEntry) origins.get(key);
			final Sha1Digest mainlineCommit = entry.getMainlineCommit();
			objectIdWriter.write(entry.getMergeCommit(), stream);
			// The mainline may be null; load reads it with readObjectId rather than the required
			// variant.
			objectIdWriter.write(mainlineCommit != null ? mainlineCommit : null, stream);
			objectIdWriter.write(entry.getSubtreeCommit(), stream);
			writeString(entry.getPrefix(), stream);
		}

		//--------------------------------------------
		// write split commits...
		stream.writeInt(splitCommits.size());
		final List/*<Sha1Digest>*/ splitCommitSort = CollectionUtils.sortedCopy(splitCommits, HexIdComparator.INSTANCE);
		for (Iterator/*<Sha1Digest>*/ it = splitCommitSort.iterator(); it.hasNext(); ) {
			objectIdWriter.write((Sha1Digest) it.next(), stream);
		}

		//--------------------------------------------
		return sortKeys.size() + " subtree origins";
	}

	@Override
	protected void onLoaded() {

	}

	@NotNull
	public Collection/*<SubtreeEntry>*/ getEntries() {
		// A read-only view of the live values, so later additions show up in it.
		return Collections.unmodifiableCollection(origins.values());
	}

	public boolean containsEntry(@NotNull SubtreeEntry entry) {
		// Looks up only the entry's merge commit, so any entry for the same merge counts as
		// present.
		final Sha1Digest mainlineCommit = entry.getMergeCommit();
		return origins.get(mainlineCommit) != null;
	}

	public void addEntry(@NotNull SubtreeEntry entry) {
		if (!enabled) {
			return;
		}

		final Sha1Digest mergeCommit = entry.getMergeCommit();
		if (origins.containsKey(mergeCommit)) {
			// A second entry for the same merge replaces the first, with a warning.
			LOG.warn("Mainline " + mergeCommit + " was already reported.");
		}

		origins.put(mergeCommit, entry);
		markModified();
	}

	public void addSplitCommit(@NotNull final Sha1Digest sha1) {
		if (!enabled) {
			return;
		}

		// Only a newly added commit marks the cache modified.
		if (splitCommits.add(sha1)) {
			markModified();
		}
	}

	public int getSplitCommitCount() {
		return splitCommits.size();
	}

	public Set/*<Sha1Digest>*/ getSplitCommits() {
		// A copy; changing it does not change the cache.
		return new HashSet(splitCommits);
	}


	private static FsPath readString(ChannelByteReader reader) throws IOException {
		// A byte length, then that many UTF-8 bytes, matching writeString.
		final int size = reader.readInt();
		final byte[] bytes = new byte[size];
		reader.readBytes(bytes);
		return FsPath.fromPath(new String(bytes, StandardCharsets.UTF_8));
	}

	private static void writeString(FsPath path, DataOutputStream stream) throws IOException {
		final byte[] bytes = path.getPathString().getBytes(StandardCharsets.UTF_8);
		stream.writeInt(bytes.length);
		stream.write(bytes);
	}
}
