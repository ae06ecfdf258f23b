/*
 * Holds one git-subtree record parsed from a merge commit message: the merge commit, an optional
 * mainline commit, the split commit and the directory prefix. Instances are immutable and compare
 * by all four values, so they work as set members.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeEntry {
	private final Sha1Digest mergeCommit;
	private final Sha1Digest mainlineCommit;
	private final Sha1Digest subtreeCommit;
	private final FsPath prefix;

	@Nullable
	public static SubtreeEntry parse(@NotNull Sha1Digest mergeCommit, @NotNull String message) {
		// Text before the first git-subtree-dir line is ignored, and no such line means the
		// message is no subtree merge.
		final int start = message.indexOf("git-subtree-dir: ");
		if (start < 0) {
			return null;
		}

		message = message.substring(start);
		final List/*<String>*/ lines = StringUtils.split(message.replace("\r\n", "\n"), "\n", false);

		FsPath dir = null;
		Sha1Digest mainline = null;
		Sha1Digest subtree = null;

		// Later lines of the same kind replace earlier ones; a mainline or split value that isn't
		// a valid id becomes null.
		for (Iterator/*<String>*/ it = lines.iterator(); it.hasNext(); ) {
			final String line = (String) it.next();
			if (line.startsWith("git-subtree-dir: ")) {
				final String value = line.substring("git-subtree-dir: ".length());
				dir = FsPath.fromPath(value);
			} else if (line.startsWith("git-subtree-mainline: ")) {
				final String value = line.substring("git-subtree-mainline: ".length());
				mainline = ObjectIds.isValidId(value) ? ObjectIds.parseId(value) : null;
			} else if (line.startsWith("git-subtree-split: ")) {
				final String value = line.substring("git-subtree-split: ".length());
				subtree = ObjectIds.isValidId(value) ? ObjectIds.parseId(value) : null;
			}
		}

		// Example: lines git-subtree-dir: lib, git-subtree-mainline: M and git-subtree-split: S
		// give an entry with prefix lib, mainline M and split S; without the split line the result
		// is null, while a missing mainline is allowed.
		if (dir != null && subtree != null) {
			return new SubtreeEntry(mergeCommit, mainline, subtree, dir);
		} else {
			return null;
		}
	}

	static SubtreeEntry create(@NotNull Sha1Digest mergeCommit, @Nullable Sha1Digest mainlineCommit, @NotNull Sha1Digest subtreeCommit, @NotNull FsPath prefix) {
		return new SubtreeEntry(mergeCommit, mainlineCommit, subtreeCommit, prefix);
	}

	private SubtreeEntry(@NotNull Sha1Digest mergeCommit, @Nullable Sha1Digest mainlineCommit, @NotNull Sha1Digest subtreeCommit, @NotNull FsPath prefix) {
		this.mergeCommit = mergeCommit;
		this.mainlineCommit = mainlineCommit;
		this.subtreeCommit = subtreeCommit;
		this.prefix = prefix;
	}


	@Override
	public boolean equals(Object obj) {
		// Requires the exact class, so a subclass instance never equals an entry.
		if (obj != null && obj.getClass() == SubtreeEntry.class) {
			final SubtreeEntry other = (SubtreeEntry) obj;
			return Objects.equals(prefix, other.prefix) &&
				Objects.equals(mergeCommit, other.mergeCommit) &&
				Objects.equals(mainlineCommit, other.mainlineCommit) &&
				Objects.equals(subtreeCommit, other.subtreeCommit);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The mainline may be null, hence the null-safe hash for that one field.
		return prefix.hashCode() ^
			mergeCommit.hashCode() ^
			Objects.hashCode(mainlineCommit) ^
			subtreeCommit.hashCode();
	}

	@Override
	public String toString() {
		return "prefix=" + prefix + ";merge=" + mergeCommit + ";mainline=" + mainlineCommit + ";subtree=" + subtreeCommit;
	}


	public Sha1Digest getMergeCommit() {
		return mergeCommit;
	}

	public @Nullable
	Sha1Digest getMainlineCommit() {
		return mainlineCommit;
	}

	public Sha1Digest getSubtreeCommit() {
		return subtreeCommit;
	}

	public FsPath getPrefix() {
		return prefix;
	}
}
