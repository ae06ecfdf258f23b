/*
 * Filter that accepts nothing: accept always returns false and never touches the stream or the
 * sink.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.jetbrains.annotations.NotNull;

class NoOpTokenFilter implements TokenFilter {
    NoOpTokenFilter() {
    }

    @Override
    public boolean accept(@NotNull CharStream in, @NotNull TokenSink sink) {
        return false;
    }
}
