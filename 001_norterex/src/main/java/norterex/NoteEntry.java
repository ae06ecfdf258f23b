/*
 * Holds one note: its key, target, optional path, message, optional excluded and included id sets,
 * and a source path, from which a content hash is derived. Equality and hashing cover key, target,
 * path, message and both sets, but not sourceRef or contentHash. Two entries that differ only in
 * source path are therefore equal, even though their content hashes differ. Getters hand out
 * read-only views of the sets, or null when a set is absent.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteEntry {
	private final HistoryTarget kind;
	private final NoteKey id;
	private final FsPath branchRef;
	private final NoteMessage metadata;
	private final Set excludedIds;
	private final Set includedIds;
	private final NoteKey contentHash;
	@NotNull
	private final FsPath sourceRef;

	NoteEntry(@NotNull NoteKey id, @NotNull HistoryTarget kind, @Nullable FsPath branchRef, @NotNull NoteMessage metadata, @Nullable Set excludedIds, @Nullable Set includedIds, @NotNull FsPath sourceRef) {
		this.id = id;
		this.kind = kind;
		this.branchRef = branchRef;
		this.metadata = metadata;
		this.excludedIds = excludedIds;
		this.includedIds = includedIds;
		this.sourceRef = sourceRef;
		// The source path string is UTF-8 encoded and digested. The hex result is parsed back into
		// a NoteKey, and requireNotNull guards against a null from parse.
		this.contentHash = Assertions.requireNotNull(NoteKey.parse(NoteMessage.computeDigest(sourceRef.getPathString().getBytes(StandardCharsets.UTF_8))));
	}

	public String toString() {
		// Shows target, path and message only, so entries with different keys can print alike.
		return this.kind + ":" + this.branchRef + ":" + this.metadata;
	}

	public int hashCode() {
		// Null fields contribute 0; sourceRef and contentHash are left out to match equals.
		return this.kind.hashCode() ^ this.id.hashCode() ^ (this.branchRef != null ? this.branchRef.hashCode() : 0) ^ this.metadata.hashCode() ^ (this.excludedIds != null ? this.excludedIds.hashCode() : 0) ^ (this.includedIds != null ? this.includedIds.hashCode() : 0);
	}

	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == this.getClass()) {
			NoteEntry other = (NoteEntry)obj;
			return Objects.equals(this.id, other.id) && Objects.equals(this.kind, other.kind) && Objects.equals(this.branchRef, other.branchRef) && Objects.equals(this.metadata, other.metadata) && Objects.equals(this.excludedIds, other.excludedIds) && Objects.equals(this.includedIds, other.includedIds);
		} else {
			return false;
		}
	}

	@NotNull
	public NoteKey getKey() {
		return this.id;
	}

	@NotNull
	public HistoryTarget getTarget() {
		return this.kind;
	}

	@Nullable
	public FsPath getPath() {
		return this.branchRef;
	}

	@NotNull
	public NoteMessage getMessage() {
		return this.metadata;
	}

	@Nullable
	public Set getExcludedIds() {
		// The result is an unmodifiable view, not a copy: the constructor keeps the caller's set,
		// so later changes to that set still show through.
		return this.excludedIds != null ? Collections.unmodifiableSet(this.excludedIds) : null;
	}

	@Nullable
	public Set getIncludedIds() {
		return this.includedIds != null ? Collections.unmodifiableSet(this.includedIds) : null;
	}

	@NotNull
	public NoteKey getContentHash() {
		return this.contentHash;
	}

	@NotNull
	FsPath getSourceRef() {
		return this.sourceRef;
	}
}
