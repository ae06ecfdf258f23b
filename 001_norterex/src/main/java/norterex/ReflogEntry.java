/*
 * Immutable history row holding a commit id, a label, an optional date, and head and merge flags.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReflogEntry {
	@NotNull
	private final Sha1Digest commitId;
	private final String label;
	@Nullable
	private final Date date;
	private final boolean head;
	private final boolean merged;

	/**
	 * HistoryBuilder passes a null date for a reflog time of 0.
	 */
	ReflogEntry(@NotNull Sha1Digest commitId, @NotNull String label, @Nullable Date date, boolean head, boolean merged) {
		this.commitId = commitId;
		this.label = label;
		this.date = date;
		this.head = head;
		this.merged = merged;
	}

	@NotNull
	public Sha1Digest getCommitId() {
		return commitId;
	}

	@NotNull
	public String getLabel() {
		return label;
	}

	@Nullable
	public Date getDate() {
		return date;
	}

	public boolean isMerged() {
		return merged;
	}

	/**
	 * Built from id, label and date only; the head and merged flags are not part of the key.
	 */
	public Object toCacheKey() {
		return new CacheKey(commitId, label, date);
	}
}
