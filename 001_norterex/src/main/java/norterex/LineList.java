/*
 * Ordered list of Line objects, filled from a stream by parse through a LineSplitter.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * List of lines with logical positions
 */
public final class LineList
{
    public static LineList parse(InputStream is, byte[] eol) throws IOException
    {
        LineList ll = new LineList();
        LineSplitter splitter = new LineSplitter(eol);
        splitter.split(is, ll);
        return ll;
    }

    private final List lines = new ArrayList();

    public void add(Line line)
    {
        this.lines.add(line);
    }

    public int size()
    {
        return lines.size();
    }

    /**
     * Returns 0 for every index, so LineComparison.equalAt never rejects a pair because of flags.
     */
    public int getFlags(int lineNumber)
    {
        return 0;
    }

    public Line get(int i) {
        return (Line) this.lines.get(i);
    }

    /**
     * Does nothing, so CompareResult.reset leaves these lists unchanged.
     */
    public void reset() {
    }
}
