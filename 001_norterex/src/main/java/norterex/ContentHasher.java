package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Content that is read again on demand: hash streams it to the given consumer and returns the
 * result of that read.
 */
public interface ContentHasher {
	@Nullable
	Object hash(StreamReadCallback consumer) throws GitException;
}
