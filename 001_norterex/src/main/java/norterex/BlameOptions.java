package norterex;

import java.nio.charset.Charset;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options a blame run was built with. Builders are only reused for equal options, so equality
 * and hash cover every field.
 */
public final class BlameOptions {
	private final boolean followRenames;
	@NotNull
	private final ParentMode parentMode;
	private final boolean ignoreWhitespace;
	@Nullable
	private final Charset charset;

	public BlameOptions(boolean followRenames, @NotNull ParentMode parentMode, boolean ignoreWhitespace, @Nullable Charset charset) {
		this.followRenames = followRenames;
		this.parentMode = parentMode;
		this.ignoreWhitespace = ignoreWhitespace;
		this.charset = charset;
	}

	public boolean isFollowRenames() {
		return followRenames;
	}

	@NotNull
	public ParentMode getParentMode() {
		return parentMode;
	}

	public boolean isIgnoreWhitespace() {
		return ignoreWhitespace;
	}

	@Nullable
	public Charset getCharset() {
		return charset;
	}

	@Override
	public boolean equals(Object obj) {
		// A null or an object of any other class is never equal; charset is compared with
		// Objects.equals because it may be null.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		BlameOptions other = (BlameOptions) obj;
		// parentMode is dereferenced without a check, so it must never be null.
		return followRenames == other.followRenames
				&& ignoreWhitespace == other.ignoreWhitespace
				&& parentMode.equals(other.parentMode)
				&& Objects.equals(charset, other.charset);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the four fields that equals compares, so equal options always share a
		// hash.
		return Objects.hash(followRenames, parentMode, ignoreWhitespace, charset);
	}

	@Override
	public String toString() {
		return "followRenames=" + followRenames + ",parentMode=" + parentMode + ",ignoreWhitespace=" + ignoreWhitespace + ",charset=" + charset;
	}
}
