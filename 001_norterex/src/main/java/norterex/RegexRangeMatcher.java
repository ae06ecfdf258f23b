/*
 * Finds non-overlapping regex matches in a text and can narrow the text first. compile starts with
 * one span covering the whole text, cuts it down to the matches of rightPattern and then of
 * leftPattern, and searches each remaining span with the main pattern. Every position is an
 * absolute offset into the original text with an inclusive end.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RegexRangeMatcher {
    private final Pattern pattern;
    private final Pattern leftPattern;
    private final Pattern rightPattern;

    /**
     * A PatternSyntaxException from any of the three patterns becomes a WrappedIOException.
     */
    @NotNull
    public static RegexRangeMatcher create(@NotNull String pattern, @Nullable String leftPattern, @Nullable String rightPattern) throws WrappedIOException
    {
        if (pattern == null) {
            throwNotNull(0);
        }

        try {
            return new RegexRangeMatcher(pattern, leftPattern, rightPattern);
        } catch (PatternSyntaxException exception) {
            throw new WrappedIOException(exception);
        }
    }

    private RegexRangeMatcher(@NotNull String pattern, @Nullable String leftPattern, @Nullable String rightPattern) {
        if (pattern == null) {
            throwNotNull(1);
        }

        this.pattern = compilePattern(pattern);
        this.leftPattern = leftPattern != null ? compilePattern(leftPattern) : null;
        this.rightPattern = rightPattern != null ? compilePattern(rightPattern) : null;
    }

    @Nullable
    public List compile(@NotNull String text) {
        if (text == null) {
            throwNotNull(2);
        }

        List<MatchSpan> spans = new ArrayList();
        // The seed span uses an inclusive end, so text "abc" gives 0..2 and an empty text gives
        // 0..-1.
        spans.add(new MatchSpan(text, 0, text.length() - 1));
        // rightPattern narrows the text first, and leftPattern then searches inside its results.
        // Each step keeps the text of capture group 1 when the regex has groups, and the whole
        // match otherwise.
        if (this.rightPattern != null) {
            spans = applyPattern(spans, this.rightPattern);
        }

        if (this.leftPattern != null) {
            spans = applyPattern(spans, this.leftPattern);
        }

        List ranges = new ArrayList();
        Iterator iter = spans.iterator();

        while(iter.hasNext()) {
            MatchSpan span = (MatchSpan)iter.next();
            Matcher matcher = this.pattern.matcher(span.text);

            while(matcher.find()) {
                MatchSpan range = toRange(span, matcher, matcher.groupCount() == 0 ? 0 : 1);
                // A null range means group 1 did not take part in the match, or the match ended
                // before offset 0.
                if (range == null) {
                    continue;
                }

                LinkMatch status;
                if (this.leftPattern == null) {
                    // Without leftPattern, the match's own bounds are used.
                    status = new LinkMatch(range.start, range.end, range.text);
                } else {
                    // With leftPattern, a span counts only if the main pattern matches once in it.
                    // A second match drops the rest of the span, and a single match reports the
                    // span's bounds with the matched text.
                    if (matcher.find()) {
                        break;
                    }

                    status = new LinkMatch(span.start, span.end, range.text);
                }

                // skip ranges that overlap the previously added one
                if (ranges.size() > 0) {
                    LinkMatch top = (LinkMatch)ranges.get(ranges.size() - 1);
                    // Compared only with the last added range. For example, after 3..7 a range
                    // starting at 7 is dropped and one starting at 8 is kept.
                    if (status.getStart() <= top.getEnd()) {
                        continue;
                    }
                }

                ranges.add(status);
            }
        }

        return ranges;
    }

    private static List applyPattern(@NotNull List spans, @NotNull Pattern pattern) {
        if (spans == null) {
            throwNotNull(3);
        }

        if (pattern == null) {
            throwNotNull(4);
        }

        List result = new ArrayList();

        Iterator it = spans.iterator();
        while(it.hasNext()) {
            MatchSpan span = (MatchSpan)it.next();
            Matcher matcher = pattern.matcher(span.text);

            while(matcher.find()) {
                MatchSpan range = toRange(span, matcher, matcher.groupCount() == 0 ? 0 : 1);
                if (range != null) {
                    result.add(range);
                }
            }
        }

        return result;
    }

    @Nullable
    private static MatchSpan toRange(MatchSpan span, Matcher matcher, int group)
    {
        // Offsets are shifted by the span's start and the end becomes inclusive. A match at 2..5
        // (exclusive end) in a span starting at 10 gives 12..14. An empty match at offset 0 of a
        // span starting at 0 gives end -1 and is dropped.
        int start = matcher.start(group) + span.start;
        int end = matcher.end(group) - 1 + span.start;
        if (end < 0) {
            return null;
        } else {
            String matched = matcher.group(group);
            return matched == null ? null : new MatchSpan(matched, start, end);
        }
    }

    private static Pattern compilePattern(String regex)
    {
        return Pattern.compile(regex);
    }

    /**
     * Index 4 (the pattern argument of applyPattern) reports argument 1, and every other index
     * reports argument 0.
     */
    private static void throwNotNull(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 4:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(msg);
    }
}
