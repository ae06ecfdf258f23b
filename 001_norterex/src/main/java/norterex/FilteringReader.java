/*
 * A BufferedReader whose readLine returns only lines that pass the optional filters chosen through
 * the setters. The setters take effect from the next read, and the charset is only stored for
 * callers.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilteringReader extends BufferedReader
{
    @NotNull
    private final Charset charset;
	private boolean trimLines;
	private boolean skipBlank;
    private String skipPrefix;

    public FilteringReader(Reader in, @NotNull Charset charset)
    {
        super(in);
        this.charset = charset;
    }

    @Override
    @Nullable
    public String readLine() throws IOException
    {
        // Keeps reading until a line passes every filter, or returns null once the stream ends.
        while (true)
        {
            String rv = super.readLine();
            if (rv == null)
                return null;

            // Trimming comes before the blank and prefix checks, so with it on "  # x" is tested
            // as "# x" and a whitespace-only line counts as blank.
            if (this.trimLines) {
                rv = rv.trim();
            }
            if ((!this.skipBlank) || (!rv.isEmpty()))
			{
    			if ((this.skipPrefix == null) || (!rv.startsWith(this.skipPrefix))) {
                    return rv;
                }
			}
        }
    }

    @NotNull
    public Charset getCharset() {
        return this.charset;
    }

	public void setTrimLines(boolean trimLines) {
        this.trimLines = trimLines;
	}

	public void setSkipBlank(boolean skipBlank) {
        this.skipBlank = skipBlank;
	}

    public void setSkipPrefix(String skipPrefix) {
        this.skipPrefix = skipPrefix;
    }
}
