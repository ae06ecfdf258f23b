/*
 * Rewraps a commit message to a maximum line length. The first line, and any line the predicate
 * accepts, is copied unchanged. All other text is collected as tokens and re-flowed: tokenizeLine
 * turns each line into bullet, indent and word tokens. A blank line or the end of input flushes
 * the pending tokens through appendTokens, which fills lines greedily and indents continuation
 * lines under a bullet's text.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommitMessageRewrapper {
    private static final Pattern SPACES = Pattern.compile(" *");
    private static final Pattern BULLET = Pattern.compile("^ *[-*] +");
    private static final Pattern LEADING_SPACES = Pattern.compile("^ +");
    private static final Pattern WORD = Pattern.compile("[^ ]+");
    private final int maxLength;
    /**
     * Lines this predicate accepts are copied verbatim instead of being wrapped.
     */
    private final Predicate<String> predicate;

    public CommitMessageRewrapper(int maxLength, Predicate<String> predicate) {
        this.maxLength = maxLength;
        this.predicate = predicate;
    }

    public String rewrap(String input) {
        List<String> lines = StringUtils.splitLines(input, false);
        StringBuilder result = new StringBuilder();
        ArrayList<RewrapToken> tokens = new ArrayList<RewrapToken>();
        boolean first = true;
        // Accepted lines are written as soon as they are met, while wrapped text waits in tokens
        // until a blank line or the end. Each flushed paragraph is preceded by one empty line, and
        // blank lines met with nothing pending are dropped.
        for (String line : lines) {
            if (!first && !this.predicate.test(line)) {
                // Each run of tabs becomes a single space, so only spaces separate words and
                // decide blankness.
                String tabless = line.replaceAll("\t+", " ");
                // This pattern also matches the empty string, so empty lines count as blank.
                if (SPACES.matcher(tabless).matches()) {
                    if (tokens.size() > 0) {
                        result.append("\n");
                        this.appendTokens(tokens, result);
                        tokens.clear();
                    }
                    continue;
                }
                this.tokenizeLine(tabless, tokens);
                continue;
            }
            result.append(line);
            result.append("\n");
            first = false;
        }
        if (tokens.size() > 0) {
            result.append("\n");
            this.appendTokens(tokens, result);
        }
        return result.toString();
    }

    /**
     * Fills lines greedily: a word stays on the current line if its column plus its length plus a
     * separating space fits maxLength. For example, maxLength 10 and the words alpha, beta, gamma
     * give 'alpha beta' (5+1+4=10 fits), then 'gamma' (10+1+5 exceeds).
     */
    private void appendTokens(List<RewrapToken> tokens, StringBuilder result) {
        int lineStart = result.length();
        int firstColumn = lineStart;
        for (RewrapToken token : tokens) {
            int currentColumn = result.length() - lineStart;
            // A bullet always starts its own line and sets firstColumn to its width. With
            // maxLength 10, '- item one two' becomes '- item one' and '  two'.
            if (token.type == RewrapTokenType.bullet) {
                if (currentColumn > 0) {
                    result.append("\n");
                }
                lineStart = result.length();
                result.append(token.text);
                firstColumn = token.text.length();
                continue;
            }
            // Indent tokens are dropped, so the leading spaces of non-bullet lines are not kept.
            if (token.type == RewrapTokenType.indent) continue;
            if (token.type != RewrapTokenType.word) {
                throw new BugException("unexpected token");
            }
            if (currentColumn == 0) {
                firstColumn = 0;
            }
            // No space is added after a bullet, because its text already ends in a space.
            int spacesNeeded = currentColumn > 0 && result.charAt(result.length() - 1) != ' ' ? 1 : 0;
            if (currentColumn + token.text.length() + spacesNeeded > this.maxLength) {
                int indent;
                // A word longer than maxLength at the start of a line is written whole and
                // overflows, because no break is taken on an empty line.
                if (result.length() > lineStart) {
                    result.append("\n");
                    lineStart = result.length();
                }
                for (indent = 0; indent < firstColumn; ++indent) {
                    result.append(' ');
                }
            } else if (spacesNeeded != 0) {
                result.append(' ');
            }
            result.append(token.text);
        }
        // Ends the last line unless nothing was written on it.
        if (result.length() - lineStart > 0) {
            result.append("\n");
        }
    }

    /**
     * A bullet is a dash or asterisk after optional spaces, followed by at least one space;
     * without one, leading spaces become an indent token. The rest of the line is split on spaces
     * into words.
     */
    private void tokenizeLine(String line, List<RewrapToken> tokens) {
        String match;
        Matcher matcher = BULLET.matcher(line);
        if (matcher.find()) {
            String bullet = matcher.group();
            tokens.add(new RewrapToken(RewrapTokenType.bullet, bullet));
            line = line.substring(bullet.length());
        } else {
            Matcher indentMatcher = LEADING_SPACES.matcher(line);
            if (indentMatcher.find()) {
                String indent = indentMatcher.group();
                tokens.add(new RewrapToken(RewrapTokenType.indent, indent));
                line = line.substring(indent.length());
            }
        }
        Matcher wordMatcher = WORD.matcher(line);
        while (wordMatcher.find()) {
            match = wordMatcher.group();
            tokens.add(new RewrapToken(RewrapTokenType.word, match));
        }
    }
}
