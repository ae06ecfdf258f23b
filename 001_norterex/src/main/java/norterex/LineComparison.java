/*
 * Compares two byte inputs line by line. compare opens both sources in full and hands the streams
 * to compareStreams. compareStreams splits each stream into a LineList and wraps the pair in a
 * LineComparison. It runs SequenceDiff.diff on that pair and passes the diffs through
 * ChunkOptimizer. The optimized list and both line lists are returned in a CompareResult. The
 * instance methods answer index queries over the two lists, and line equality depends on the bytes
 * and on per-line flags.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Complete comparison of two sequences representing two compared files.
 * Immutable class.
 */
public final class LineComparison implements Sequences, EditQuery
{
    /**
     * Set once at class load from the q.sequence.search-depth-exponent system property and clamped
     * to 0.1..1: "2" gives 1, and "0.05" gives 0.1. Without the property it is 0.5. A value that
     * is not a number makes Double.parseDouble throw, which fails class initialization.
     */
    public static double searchDepthExponent;
    private final LineList first;
    private final LineList second;
    static {
        if (System.getProperty("q.sequence.search-depth-exponent") != null) {
            final double value = Double.parseDouble(System.getProperty("q.sequence.search-depth-exponent"));
            searchDepthExponent = Math.max(0.1, Math.min(1, value));
        }
        else {
            searchDepthExponent = 0.5;
        }
    }

    public static CompareResult compare(ByteSource fromS, ByteSource toS,
                                        double searchDepthExponent,
                                        byte[] endOfLine, ChunkPreference preference) throws IOException, DiffCancelledException {
        // Try-with-resources closes both streams even when the comparison throws.
        try (InputStream fromIs = fromS.openStream(0, fromS.length());
             InputStream toIs = toS.openStream(0, toS.length()))
        {
            return compareStreams(fromIs, toIs, searchDepthExponent, endOfLine, preference);
        }
    }

    public static LineList readSequence(InputStream is, byte[] eol) throws IOException
    {
        return LineList.parse(is, eol);
    }

    public LineComparison(LineList first, LineList second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getLength1()
    {
        return first.size();
    }

    @Override
    public int getLength2()
    {
        return second.size();
    }

    /**
     * getLeftCount and getRightCount give the same sizes as getLength1 and getLength2.
     */
    @Override
    public int getLeftCount()
    {
        return first.size();
    }

    @Override
    public int getRightCount()
    {
        return second.size();
    }

    @Override
    public Object getLeft(int index)
    {
        return first.get(index);
    }

    @Override
    public Object getRight(int index)
    {
        return second.get(index);
    }

    @Override
    public boolean equalAt(int index1, int index2)
    {
        // A flag of 0 sets no constraint: flags 1 and 2 never match, while flags 0 and 2 fall
        // through to the byte comparison. LineList.getFlags returns 0 for every line, so only the
        // bytes decide.
        int leftFlag = first.getFlags(index1);
        int rightFlag = second.getFlags(index2);
        if (leftFlag != 0 && rightFlag != 0 && leftFlag != rightFlag)
            return false;
        return first.get(index1).equals(second.get(index2));
    }

    @Override
    public boolean isInsertion(int leftIndex, int rightIndex)
    {
        return equalAt(leftIndex, rightIndex);
    }

    @Override
    public boolean isDeletion(int leftIndex, int rightIndex)
    {
        return this.first.get(leftIndex).equals(this.first.get(rightIndex));
    }

    @Override
    public boolean isChange(int leftIndex, int rightIndex)
    {
        return this.second.get(leftIndex).equals(this.second.get(rightIndex));
    }

    /**
     * Performs comparison of two input streams.
     */
    static CompareResult compareStreams(
            InputStream from,
            InputStream to,
            double searchDepthExponent,
            byte[] endOfLine,
            ChunkPreference preference) throws IOException, DiffCancelledException {
        // The same endOfLine applies to both inputs. When it is non-null, "a\r\n" and "a\n" both
        // become "a" plus that terminator and so compare equal.
        LineList lines1 = LineList.parse(from, endOfLine);
        LineList lines2 = LineList.parse(to, endOfLine);
        
        LineDiffSequences seq = LineDiffSequences.fromSequences(new LineComparison(lines1, lines2));
        List diffs = SequenceDiff.diff(seq, new IdentityLineSource(seq), new FirstLineFilter(true), CancelCheck.NONE);
        // The optimizer's output, not the raw diff list, becomes the result's matches.
        List rv = new ChunkOptimizer(seq, preference, CancellationChecker.NONE).optimize(diffs);
        return new CompareResult(rv, lines1, lines2);
    }
}
