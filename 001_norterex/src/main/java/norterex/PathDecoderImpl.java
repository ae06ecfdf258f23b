package norterex;

import java.util.Locale;

/**
 * Turns the raw UTF-8 bytes of a repository path, as stored in trees and the index, into an
 * FsPath. With ignoreCase, the path is lower-cased, so paths that differ only in case decode to
 * the same FsPath.
 */
public final class PathDecoderImpl implements PathDecoder {

	private final boolean ignoreCase;

	public PathDecoderImpl() {
		// The default keeps case, so paths that differ only in case stay distinct.
		this(false);
	}

	public PathDecoderImpl(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	@Override
	public FsPath decode(byte[] rawPath, int length) {
		String path = GitTextUtils.decodeUtf8(rawPath, 0, length);
		if (ignoreCase) {
			// Locale.ROOT keeps lower-casing the same on every machine, so the same bytes always
			// give the same path.
			path = path.toLowerCase(Locale.ROOT);
		}
		return FsPath.fromPath(path);
	}
}
