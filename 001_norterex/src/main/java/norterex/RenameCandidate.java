/*
 * Immutable record of one side of a possible rename: two paths, a status kind, an optional object
 * id, optional index attributes and a timestamp. The three factories fix which kind is used and
 * where the id comes from. Each @NotNull argument or return is checked through reportNullArgument,
 * which throws IllegalArgumentException for parameters and IllegalStateException for return
 * values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenameCandidate {

	private final FsPath before;
	private final FsPath after;
	private final StatusKind kind;
	private final Sha1Digest stage;
	@Nullable
	private final IndexStatus attributes;
	private final long timestamp;

	public static RenameCandidate create(@NotNull FsPath before, @NotNull FsPath after, @NotNull StatusKind kind, @NotNull IndexNode node) {
		if (before == null) {
			reportNullArgument(0);
		}

		if (after == null) {
			reportNullArgument(1);
		}

		if (kind == null) {
			reportNullArgument(2);
		}

		if (node == null) {
			reportNullArgument(3);
		}

		// Only added or removed are accepted here; missing and untracked have their own factories.
		Assertions.assertTrue(kind == StatusKind.added || kind == StatusKind.removed);
		// getId is asked with true for added and false for removed; IndexNode decides which id
		// each flag selects.
		final Sha1Digest stage = node.getId(kind != StatusKind.removed);

		return new RenameCandidate(before, after, kind, stage, node.getType(), node.getTreeTime());
	}

	public static RenameCandidate createMissing(@NotNull FsPath before, @NotNull FsPath after, @NotNull IndexNode node) {
		if (before == null) {
			reportNullArgument(4);
		}

		if (after == null) {
			reportNullArgument(5);
		}

		if (node == null) {
			reportNullArgument(6);
		}

		// A missing entry always takes getId(true), plus the node's type and tree time, like an
		// added one.
		final Sha1Digest stage = node.getId(true);
		return new RenameCandidate(before, after, StatusKind.missing, stage, node.getType(), node.getTreeTime());
	}

	public static RenameCandidate createUntracked(@NotNull FsPath path, long timestamp) {
		if (path == null) {
			reportNullArgument(7);
		}

		// Untracked paths use the same path on both sides and carry no id or attributes, only the
		// caller's timestamp.
		return new RenameCandidate(path, path, StatusKind.untracked, null, null, timestamp);
	}

	private RenameCandidate(@NotNull FsPath before, @NotNull FsPath after, @NotNull StatusKind kind, @Nullable Sha1Digest stage, @Nullable IndexStatus attributes, long timestamp) {
		if (before == null) {
			reportNullArgument(8);
		}

		if (after == null) {
			reportNullArgument(9);
		}

		if (kind == null) {
			reportNullArgument(10);
		}

		this.before = before;
		this.after = after;
		this.kind = kind;
		this.stage = stage;
		this.attributes = attributes;
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Only the before path is shown, so two candidates with different after paths print alike.
		return this.before.toString();
	}

	@NotNull
	public FsPath getBefore() {
		FsPath before = this.before;
		if (before == null) {
			reportNullArgument(11);
		}

		return before;
	}

	@NotNull
	public FsPath getAfter() {
		FsPath after = this.after;
		if (after == null) {
			reportNullArgument(12);
		}

		return after;
	}

	@NotNull
	public StatusKind getKind() {
		StatusKind kind = this.kind;
		if (kind == null) {
			reportNullArgument(13);
		}

		return kind;
	}

	@Nullable
	public Sha1Digest getStage() {
		return this.stage;
	}

	@Nullable
	public IndexStatus getAttributes() {
		return this.attributes;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Throws the exception for a failed @NotNull check; the index identifies the check.
	 */
	private static void reportNullArgument(int index) {
		String format;
		switch (index) {
			case 11:
			case 12:
			case 13:
				format = "@NotNull method must not return null";
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
		}

		int argumentCount;
		switch (index) {
			case 11:
			case 12:
			case 13:
				argumentCount = 0;
				break;
			default:
				argumentCount = 1;
		}

		Object[] arguments = new Object[argumentCount];
		// Argument numbers are positions within the checked method. Indexes 0 to 3 are create's
		// four parameters, 4 to 6 are createMissing's, 7 is createUntracked's path, and 8 to 10
		// are the constructor's first three. Indexes 11 to 13 are the getters' return checks and
		// carry no argument.
		switch (index) {
			case 11:
			case 12:
			case 13:
				break;
			case 0:
			case 4:
			case 7:
			case 8:
				arguments[0] = "0";
				break;
			case 1:
			case 5:
			case 9:
				arguments[0] = "1";
				break;
			case 2:
			case 6:
			case 10:
				arguments[0] = "2";
				break;
			case 3:
				arguments[0] = "3";
		}

		String message = String.format(format, arguments);
		RuntimeException exception;
		switch (index) {
			case 11:
			case 12:
			case 13:
				exception = new IllegalStateException(message);
				break;
			default:
				exception = new IllegalArgumentException(message);
		}

		throw exception;
	}

}
