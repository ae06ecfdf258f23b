/*
 * Builds a Config by parsing an InputStream, non-strict, through a StreamConfigSource under the
 * given name.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class StreamConfig extends RepoConfigSource {
    @NotNull
    public static Config fromStream(@NotNull InputStream in, @NotNull String name) throws SourceException {
        try {
            ParsedConfigFile configData = ParsedConfigFile.parse(new StreamConfigSource(in, name), false);
            return new StreamConfig(configData, name);
        } catch (IOException e) {
            // A read failure is rethrown as a SourceException labelled with the stream's name and
            // no line.
            throw SourceException.ofCause(name, null, e);
        }
    }

    private StreamConfig(@NotNull ParsedConfigFile configData, @NotNull String name) {
        super(configData, name);
    }
}
