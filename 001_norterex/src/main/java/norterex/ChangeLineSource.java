/*
 * Sets out the line model behind a changes view, plus a static helper that digests the text of
 * every line with MD5 into a BigInteger.
 */
package norterex;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.Nullable;

public interface ChangeLineSource extends StyledLineSource {
    public static final Logger2 LOG = Log.getLogger("sc.textcomponent.changesview.ui");

    public abstract SegmentKind getLineInfo(int lineIndex);

    public abstract int toDataIndex(int lineIndex);

    @Nullable
    public abstract ChangeSpan findChange(int lineIndex, RelativePosition position);

    public abstract int indexOfFilter(LineKey key);

    public abstract boolean isWrapped();

    /**
     * Returns null only when MD5 is unavailable, after logging the message. A trailing run of
     * CR/LF collapses to one '\n', so "a\r\n" and "a\n" hash alike, while "a" without a terminator
     * differs.
     */
    @Nullable
    public static BigInteger computeContentHash(ChangeLineSource model) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            LOG.warn(ex.getMessage());
            return null;
        }
        for (int index = 0, cnt = model.getCount(); index < cnt; index++) {
            String content = model.getText(index);
            int end = content.length();
            while ((end >= 1) && (content.charAt(end - 1) == '\r' || content.charAt(end - 1) == '\n')) {
                end--;
            }
            for (int i = 0; i < end; i++) {
                char ch = content.charAt(i);
                // Each char is fed as its low byte and then its high byte, so characters outside
                // Latin-1 still change the hash.
                digest.update((byte) (ch & 0xFF));
                digest.update((byte) (ch >> 8));
            }
            if (end < content.length()) {
                digest.update((byte) '\n');
            }
        }
        // The BigInteger(byte[]) constructor reads the digest as two's-complement, so the result
        // can be negative.
        return new BigInteger(digest.digest());
    }
}
