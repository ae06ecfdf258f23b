/*
 * Streams bytes from an input, one per read, replacing occurrences of a pattern with new content.
 * Bytes that extend a partial match are held in oldContent. A full match queues newContent, while
 * a mismatch queues the held bytes plus the mismatching one, so they pass through unchanged. At
 * end of input, any pending partial match is emitted before -1.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

public class PatternReplacingInputStream extends InputStream {
	private final InputStream input;
	private final int patternLen;
	private final PatternMatcher pattern;
	private final byte[] newContent;
	private final byte[] oldContent;
	private @Nullable byte[] current;
	private int currentLen;
	private int currentIndex;
	private boolean endOfInput;

	public PatternReplacingInputStream(InputStream input, byte[] pattern, byte[] newContent) {
		this(input, new BytePatternMatcher(pattern), newContent);
	}

	public PatternReplacingInputStream(InputStream input, PatternMatcher pattern, byte[] newContent) {
		this.patternLen = pattern.length();
		Assertions.assertTrue(this.patternLen > 0);
		this.input = input;
		this.pattern = pattern;
		this.newContent = newContent;
		this.oldContent = new byte[this.patternLen];
		this.currentLen = 0;
	}

	public int read() throws IOException {
		// Loops until something is queued in current; a byte arriving with no partial match
		// pending is returned directly.
		for (int matchedLen = 0; this.current == null; this.currentIndex = 0) {
			int b = this.endOfInput ? -1 : this.input.read();
			if (b == -1) {
				this.current = this.oldContent;
				this.currentLen = matchedLen;
				this.currentIndex = 0;
				this.endOfInput = true;
				break;
			}

			if (this.pattern.matchesAt(matchedLen, (byte) b)) {
				this.oldContent[matchedLen++] = (byte) b;
				if (matchedLen == this.patternLen) {
					matchedLen = 0;
					// An empty replacement leaves current null, so the loop keeps reading and the
					// match is simply dropped.
					this.current = this.newContent.length == 0 ? null : this.newContent;
					this.currentLen = this.newContent.length;
				}
			} else if (matchedLen > 0) {
				// matchedLen is below patternLen here, so the mismatching byte still fits after
				// the held prefix.
				this.oldContent[matchedLen++] = (byte) b;
				this.current = this.oldContent;
				this.currentLen = matchedLen;
			} else {
				return b;
			}
		}

		int r;
		// Yields -1 when the queue is empty, which happens at end of input with no pending partial
		// match.
		if (this.current == null || this.currentIndex >= this.currentLen) {
			r = -1;
		} else {
			r = this.current[this.currentIndex++] & 255;
		}

		// A drained queue is cleared so the next read resumes scanning input.
		if (this.currentIndex == this.currentLen) {
			this.current = null;
			this.currentIndex = 0;
			this.currentLen = 0;
		}

		return r;
	}
}
