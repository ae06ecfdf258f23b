/*
 * Decides whether a token is left out of the comparison; SequencePair keeps non-blank tokens only
 * when this returns false.
 */
package norterex;

public interface WhitespaceSkipper {
    boolean isWhitespaceToSkip(final String p0, final int p1, final int p2, final int p3, final WordSegments p4);
}
