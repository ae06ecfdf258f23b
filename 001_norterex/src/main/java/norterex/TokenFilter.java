/*
 * Hook that reads a CharStream and may report tokens to a TokenSink; NO_OP declines every input.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.jetbrains.annotations.NotNull;

public interface TokenFilter {
    TokenFilter NO_OP = new NoOpTokenFilter();

    boolean accept(@NotNull CharStream stream, @NotNull TokenSink sink);
}
