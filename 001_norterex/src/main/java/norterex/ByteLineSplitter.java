/*
 * Splits the bytes of a file, read from a given commit of a Git repository, into lines. For each
 * line it keeps the raw bytes and, optionally, a copy with collapsed whitespace. readContent
 * resolves the commit's tree, reads the file, skips any leading byte order mark and passes the
 * rest to splitLines on the supplied instance. readRequired wraps readContent and turns a missing
 * file into an IOException. splitLines walks the bytes once, fills two reusable per-instance
 * buffers and copies them out at each line break.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ByteLineSplitter {

	/**
	 * Same as readContent, but it never returns null: an absent file raises an IOException whose
	 * message includes the params.
	 */
	@NotNull
	public static NullablePair readRequired(CheckoutParams params, FileContent content, ByteLineSplitter reader) throws IOException, GitException {
		@Nullable final NullablePair result = ByteLineSplitter.readContent(params, content, reader);
		if (result == null) {
			throw new IOException("Couldn't read '" + params + "'");
		}
		return result;
	}

	@Nullable
	public static NullablePair readContent(CheckoutParams params, FileContent content, ByteLineSplitter reader) throws IOException, GitException {
		final FsPath path = params.getPath();
		final Sha1Digest commitId = params.getCommitId();
		final GitRepository repository = content.getRepository();
		final CommitData commit = repository.readCommit(commitId);
		final Sha1Digest treeId = commit.getTree();
		// A null result here makes the whole method return null, without splitting anything.
		@Nullable final byte[] data = (byte[]) GitRepository.readFileFromCommit(path, treeId, repository, rep -> ContentStreamSource.readBytes(rep));
		if (data == null) {
			return null;
		}
		final int bomLength = TextReaderFactory.getBomLength(data);
		@Nullable
		final Charset detectedCharset = bomLength > 0 ? StandardCharsets.UTF_8 : null;
		// Splitting starts after the BOM, so its bytes never appear in the first line.
		final List<ByteContent> byteContent = reader.splitLines(data, bomLength);
		final LineList lines = new LineList();
		for (int i = 0, size = byteContent.size(); i < size; i++) {
			final ByteContent bcs = byteContent.get(i);
			// Only the Line of each entry is collected; the ByteContent wrappers are not kept.
			final Line line = bcs.getType();
			lines.add(line);
		}
		return new NullablePair(lines, detectedCharset);
	}

	private final boolean collapseWhitespace;
	/**
	 * Both buffers are instance fields reused by every splitLines call, so one instance can't run
	 * two splits at once; together they take 16 MiB.
	 */
	private final byte[] lineBuffer;
	private final byte[] compactBuffer;

	public ByteLineSplitter(boolean collapseWhitespace) {
		this.collapseWhitespace = collapseWhitespace;
		// 8 MiB per line
		lineBuffer = new byte[8388608];
		compactBuffer = new byte[8388608];
	}

	public List splitLines(byte[] data, int offset) throws IOException {
		final List result = new ArrayList();
		int lineLength = 0;
		int compactLineLength = 0;
		boolean isSemanticLastCharWhite = false;
		for (int i = offset; i < data.length; i++) {
			// Checked before each byte is stored, so an oversized line ends in an IOException
			// rather than an array index error.
			if (lineLength >= lineBuffer.length) {
				throw new IOException("Line too long");
			}
			final byte currentChar = data[i];
			// A lone \n and a lone \r both end a line.
			final boolean isLastLineChar = currentChar == '\n' || currentChar == '\r';
			if (!isLastLineChar) {
				LogHelper.reset();
				lineBuffer[lineLength++] = currentChar;
			}
			// runs of blanks collapse into a single space, leading blanks are dropped
			if (collapseWhitespace && !isLastLineChar) {
				// Space, tab and vertical tab are blanks. A blank only sets the flag; one space is
				// written before the next non-blank, and only if the compact line already has
				// content. So "  a \t b  " becomes "a b", and trailing blanks vanish.
				if (currentChar == ' ' || currentChar == '\t' || currentChar == 0xb) {
					isSemanticLastCharWhite = true;
				} else {
					if (isSemanticLastCharWhite && compactLineLength > 0) {
						compactBuffer[compactLineLength++] = ' ';
					}
					compactBuffer[compactLineLength++] = currentChar;
					isSemanticLastCharWhite = false;
				}
			}
			if (isLastLineChar) {
				// A \r followed by \n counts as one break because the \n is skipped. So "a\r\nb"
				// gives "a" and "b", while "a\r\rb" gives "a", "" and "b".
				if (currentChar == '\r' && (i < data.length - 1) && data[i + 1] == '\n') {
					i++;
				}
				final byte[] bytes = new byte[lineLength];
				System.arraycopy(lineBuffer, 0, bytes, 0, lineLength);
				final byte[] compactBytes;
				// With collapsing off, the compact bytes are the same array as the raw bytes.
				if (compactLineLength != data.length && collapseWhitespace) {
					compactBytes = new byte[compactLineLength];
					System.arraycopy(compactBuffer, 0, compactBytes, 0, compactLineLength);
				} else {
					compactBytes = bytes;
				}
				lineLength = 0;
				compactLineLength = 0;
				final Line lineBytes = new Line(0L, compactBytes);
				final ByteContent byteContent = new ByteContent(bytes, lineBytes);
				result.add(byteContent);
			}
		}
		// The text after the last break always becomes a final line, even when empty; "a\n" yields
		// "a" and "". Its content is collapsed like every other line when whitespace collapsing is on.
		final byte[] bytes = new byte[lineLength];
		System.arraycopy(lineBuffer, 0, bytes, 0, lineLength);
		final byte[] compactBytes = collapseWhitespace ? Arrays.copyOf(compactBuffer, compactLineLength) : bytes;
		final Line lineBytes = new Line(0L, compactBytes);
		final ByteContent byteContent = new ByteContent(bytes, lineBytes);
		result.add(byteContent);
		return result;
	}

}
