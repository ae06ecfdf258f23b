/*
 * Adapts a single InputStream to ConfigFile so ConfigParser can read it. open returns the stream
 * the first time and null afterwards. Any include or includeIf entry in the text aborts the parse.
 */
package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class StreamConfigSource
implements ConfigFile {
    @NotNull
    private final String name;
    @NotNull
    private InputStream in;

    public StreamConfigSource(@NotNull InputStream in, @NotNull String name) {
        this.in = in;
        this.name = name;
    }

    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    @NotNull
    public InputStream open() {
        // the stream can be handed out only once
        InputStream inputStream = this.in;
        this.in = null;
        return inputStream;
    }

    @Override
    @NotNull
    public StreamConfigSource getInclude(@NotNull String line, int lineno) throws SourceException {
        // Throwing here makes ConfigParser.handleInclude fail the whole parse at the first include
        // path entry.
        throw SourceException.of(this.name, lineno, "'include' is not supported when loading config from stream");
    }

    @Override
    public IncludeCondition getCondition(@NotNull String expr, int lineno) throws SourceException {
        throw SourceException.of(this.name, lineno, "'includeif' is not supported when loading config from stream");
    }
}
