/*
 * Turns text into plain and link segments for a LinkSink; DEFAULT is one shared
 * RegexLinkProcessor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkProcessor {
    LinkProcessor DEFAULT = new RegexLinkProcessor();

    void process(@NotNull String text, @NotNull LinkSink sink);
}
