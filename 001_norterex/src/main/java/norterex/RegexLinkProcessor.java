/*
 * Splits text into plain and link segments using a URL regular expression that is read from
 * LinkUrlPatternProp once, when the processor is built. An empty or uncompilable pattern leaves
 * the processor without one, and then every text reaches the sink as a single plain segment.
 */
package norterex;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;

class RegexLinkProcessor implements LinkProcessor {
    private final Pattern urlPattern;

    RegexLinkProcessor() {
        String urlPatternString = (new LinkUrlPatternProp(this)).getValue();
        Pattern pattern = null;
        if (urlPatternString.length() > 0) {
            try {
                pattern = Pattern.compile(urlPatternString);
            } catch (PatternSyntaxException e) {
                // The invalid pattern is logged and dropped, so construction still succeeds.
                Log.getLogger("log.message.formatter").warn("Ignoring invalid url pattern: " + urlPatternString, e);
            }
        }

        this.urlPattern = pattern;
    }

    @Override
    public void process(@NotNull String text, @NotNull LinkSink sink) {
        String trimmed = StringUtils.normalizeNewlines(text);
        if (this.urlPattern != null) {
            List<String> parts = StringUtils.splitByPattern(trimmed, this.urlPattern);
            // parts alternate between plain text and matched links
            boolean inLink = false;

            for (String part : parts) {
                if (inLink) {
                    // The matched text is both the shown text and the target; with parts [a, x,
                    // b], a and b go to appendText and x goes to appendLink.
                    sink.appendLink(part, part);
                } else {
                    sink.appendText(part);
                }

                inLink = !inLink;
            }
        } else {
            sink.appendText(trimmed);
        }

    }
}
