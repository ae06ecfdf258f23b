/*
 * Result of a subclass cache read. It carries text appended to the load log line and whether the
 * data was reloaded, which raises the log level to warning. It also carries an optional task run
 * once loading ends.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadResult {
    final String description;
    final boolean reloaded;
    final IoTask callback;

    public ReadResult(@NotNull final String description, final boolean reloaded, @Nullable final IoTask callback) {
        this.description = description;
        this.reloaded = reloaded;
        this.callback = callback;
    }
}
