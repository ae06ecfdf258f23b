/*
 * Replaces commit-message text using two DOTALL regexes and a prefix read from
 * CommitMessageReworder properties. rewrite first replaces every match of the first pattern.
 * Failing any match, it returns the prefix plus the new text when the second pattern matches the
 * whole message, and otherwise null. If either pattern fails to compile, both are dropped, so
 * rewrite then always returns null.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PatternRewriter {
    @Nullable
    private final Pattern subjectPattern;
    @Nullable
    private final Pattern fullPattern;
    @NotNull
    private final String prefix;

    public static PatternRewriter load() {
        String prefix = CommitMessageReworder.wipPrefixProp.getValue();
        try {
            return new PatternRewriter(Pattern.compile(CommitMessageReworder.aiRegexProp.getValue(), Pattern.DOTALL), Pattern.compile(CommitMessageReworder.wipRegexProp.getValue(), Pattern.DOTALL), prefix);
        } catch (PatternSyntaxException e) {
            CommitMessageReworder.LOG.warn(e.getMessage());
            return new PatternRewriter(null, null, prefix);
        }
    }

    private PatternRewriter(@Nullable Pattern subjectPattern, @Nullable Pattern fullPattern, @NotNull String prefix) {
        this.subjectPattern = subjectPattern;
        this.fullPattern = fullPattern;
        this.prefix = prefix;
    }

    @Nullable
    public String rewrite(@NotNull String message, @NotNull String rewrite) {
        if (subjectPattern != null) {
            Matcher m = subjectPattern.matcher(message);
            if (m.find()) {
                // quoteReplacement keeps '$' and '\' in the new text literal instead of treating
                // them as group references.
                return m.replaceAll(Matcher.quoteReplacement(rewrite));
            }
        }
        if (fullPattern != null) {
            if (fullPattern.matcher(message).matches()) {
                return prefix + rewrite;
            }
        }
        return null;
    }
}
