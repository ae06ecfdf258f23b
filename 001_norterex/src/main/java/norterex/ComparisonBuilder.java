package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the two sides of a file comparison. A side that cannot be compared as text gets a file
 * info line instead of its content.
 */
final class ComparisonBuilder {
	private final FileComparisonDetails left;
	private final FileComparisonDetails right;

	/**
	 * @param documentFactory detects binary content; null to compare any content as text
	 * @param scope           the window that loads the sides
	 */
	@NotNull
	static ComparisonBuilder create(@NotNull ReaderFactory leftReader, @NotNull ReaderFactory rightReader,
			@Nullable InputStreamSource leftContent, @Nullable InputStreamSource rightContent,
			@Nullable DocumentFactory documentFactory, @NotNull ShellScope scope) {
		// The left side is loaded before the right. A side that cannot be read ends up as file
		// info, not as an exception.
		return new ComparisonBuilder(load(leftReader, leftContent, documentFactory), load(rightReader, rightContent, documentFactory));
	}

	@NotNull
	private static FileComparisonDetails load(@NotNull ReaderFactory reader, @Nullable InputStreamSource content,
			@Nullable DocumentFactory documentFactory) {
		BinaryDetection binary;
		try {
			// Without a document factory, binary stays null and any content is compared as text.
			binary = documentFactory != null ? documentFactory.detect(reader, content) : null;
		} catch (IOException e) {
			// Reading the content again below reports the failure as the side's file info.
			binary = null;
		}
		try {
			return FileComparisonDetails.loadComparison(reader, content, null, binary, false, 0, Flag.NONE);
		} catch (IOException e) {
			// Read failures become file info and nothing cancels the flag, so this does not happen.
			throw new BugException(e);
		}
	}

	private ComparisonBuilder(@NotNull FileComparisonDetails left, @NotNull FileComparisonDetails right) {
		this.left = left;
		this.right = right;
	}

	@NotNull
	FileComparisonDetails getLeft() {
		return left;
	}

	@NotNull
	FileComparisonDetails getRight() {
		return right;
	}
}
