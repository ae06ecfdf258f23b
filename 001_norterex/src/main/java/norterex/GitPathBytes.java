package norterex;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Git path byte sequence comparator.
 *
 * <p>A path whose suffix flag is set compares as if it ended with '/'.
 */
public class GitPathBytes {
	private static final Logger2 LOG = Log.getLogger("norterex.core.path");

	/**
	 * Compares unsigned bytes. When one path is a prefix of the other, the shorter one continues
	 * with '/' if its flag is set, else 0. Example: "a" flagged against "a.c" compares '/' (47)
	 * with '.' (46), so "a" sorts after "a.c".
	 */
	public static int compareBytes(byte[] a, int aOff, int aLen, boolean aSuffixSlash, byte[] b, int bOff, int bLen, boolean bSuffixSlash) {
		final int aRemaining = aLen;
		final int bRemaining = bLen;
		final int aEnd = aOff + aRemaining;
		final int bEnd = bOff + bRemaining;
		int aIndex = aOff;
		int bIndex = bOff;
		// Byte-by-byte comparison that quits as soon as it's given an answer
		while (aIndex < aEnd && bIndex < bEnd) {
			// This is signedness-agnostic since \0 is 0 as well, and '/' is positive
			// in either byte signedness paradigm
			final int diff = (a[aIndex] & 0xFF) - (b[bIndex] & 0xFF);
			if (diff != 0) {
				return diff;
			}
			++aIndex;
			++bIndex;
		}

		// If we quit the loop above, it's because one of the indexes went beyond
		// its end
		int diff = 0;
		// Here the shorter range is used up and the longer still has its byte at its index. Equal
		// lengths skip straight to the flag comparison.
		if (aRemaining < bRemaining) {
			// a ends first, then we pad with the suffix and check b[bIndex]
			diff = slashOrZero(aSuffixSlash) - (b[bIndex] & 0xFF);
		} else if (aRemaining > bRemaining) {
			// b ends first, then we pad with the suffix and check a[aIndex]
			diff = (a[aIndex] & 0xFF) - slashOrZero(bSuffixSlash);
		}

		// On a tie, a flagged entry sorts after an unflagged one with the same bytes.
		return diff != 0 ? diff : slashOrZero(aSuffixSlash) - slashOrZero(bSuffixSlash);
	}

	public static byte[] toUtf8Bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Strict decoding first. Malformed input falls back to lenient decoding, which substitutes
	 * replacement characters.
	 */
	public static String decodeUtf8(byte[] bytes) {
		try {
			// Try strict parsing
			final CharsetDecoder dec = StandardCharsets.UTF_8.newDecoder();
			dec.onMalformedInput(CodingErrorAction.REPORT);
			dec.onUnmappableCharacter(CodingErrorAction.REPORT);
			return dec.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException strictException) {
			// Try lenient parsing
			try {
				final CharsetDecoder dec = StandardCharsets.UTF_8.newDecoder();
				dec.onMalformedInput(CodingErrorAction.REPLACE);
				dec.onUnmappableCharacter(CodingErrorAction.REPLACE);
				return dec.decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException lenientException) {
				// Fall back to ASCII with escaped non-ASCII bytes
				final StringBuilder builder = new StringBuilder();
				for (final byte ascii : bytes) {
					if (ascii >= 0) {
						builder.append((char) ascii);
					} else {
						builder.append("\"").append(256 - ascii);
					}
				}
				return builder.toString();
			}
		} catch (IllegalArgumentException invalidUtf8) {
			// Logs a hex dump of the input before rethrowing.
			LOG.error(StringUtils.appendHex(bytes, new StringBuilder()).toString());
			throw invalidUtf8;
		}
	}

	private static int slashOrZero(boolean b) {
		return b ? '/' : 0;
	}
}
