/*
 * Wraps a LinkSink and turns commit hashes in plain text into links whose URL is the prefix
 * followed by the hash. With a null prefix the text passes through unchanged, and incoming links
 * are always forwarded as they are.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PrefixingWriter implements LinkSink {
	final String prefix;
	final LinkSink delegate;

	PrefixingWriter(CommitInfoWriter owner, String prefix, LinkSink delegate) {
		this.prefix = prefix;
		this.delegate = delegate;
	}

	@Override
	public void appendText(@NotNull String text) {
		if (text == null) {
			nullCheckFailed(0);
		}
		if (prefix != null) {
			// the split parts alternate between plain text and matched hashes
			List<String> parts = StringUtils.splitByPattern(text, CommitInfoWriter.HASH_PATTERN);
			// Odd positions hold the hash matches. Each becomes a link only if isStandaloneHash
			// accepts it at that index; otherwise it is written as plain text.
			boolean isHash = false;
			for (int i = 0; i < parts.size(); i++) {
				String part = parts.get(i);
				if (isHash && CommitInfoWriter.isStandaloneHash(parts, i)) {
					delegate.appendLink(part, prefix + part);
				} else {
					delegate.appendText(part);
				}
				isHash = !isHash;
			}
		} else {
			delegate.appendText(text);
		}
	}

	@Override
	public void appendLink(@NotNull String text, @NotNull String url) {
		if (text == null) {
			nullCheckFailed(1);
		}
		if (url == null) {
			nullCheckFailed(2);
		}
		delegate.appendLink(text, url);
	}

	private static void nullCheckFailed(int lind) {
		Object[] classInvocationTuple;
		switch (lind) {
		case 2:
			classInvocationTuple = new Object[] { "1" };
			break;
		default:
			classInvocationTuple = new Object[] { "0" };
		}
		String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null",
				classInvocationTuple);
		throw new IllegalArgumentException(exceptionMessage);
	}
}
