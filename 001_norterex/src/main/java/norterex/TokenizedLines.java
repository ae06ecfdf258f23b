/*
 * Pairs each line of a TextLines with a gap-free list of token spans and turns the whole into
 * compact text for inner-line diffing. create takes raw spans per line from SyntaxHighlighter.
 * splitLineTokens fills gaps with WHITESPACE, separates trailing line separators and breaks
 * text-like tokens into runs of letters, digits, whitespace or single punctuation characters.
 * toCompactText joins all lines and records each token's absolute start plus the indices of
 * whitespace spans that are not blank, which getVisibleTokens also hides. Broken invariants are
 * reported together with the language label.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text lines together with the syntax tokens of each line.
 */
public final class TokenizedLines {
	/**
	 * Read once when the class loads. toCompactText gives up and returns null above this count.
	 */
	public static final int maxTokens = new InnerlineLimitSetting().getValue();

	public final TextLines lines;
	/**
	 * Contains for each line only tokens that have a non-empty substring in the line.
	 */
	private final TokenSpan[][] tokens;

	@NotNull
	public static TokenizedLines create(@NotNull TextLines lines, @NotNull Language language) {
		var syntaxTokens = SyntaxHighlighter.getTokenSpans(lines, language);
		// The highlighter must return exactly one span array per line.
		checkInvariant(syntaxTokens.length == lines.size(), "syntaxTokens.length == lines.size()", language);

		var tokenSpans = new TokenSpan[syntaxTokens.length][];
		for (int i = 0; i < syntaxTokens.length; i++) {
			tokenSpans[i] = splitLineTokens(lines.getLine(i), syntaxTokens[i], language);
		}
		return new TokenizedLines(lines, tokenSpans);
	}

	@NotNull
	static TokenSpan[] splitLineTokens(@NotNull String line, @NotNull TokenSpan[] lineTokens, @NotNull Language language) {
		// An empty line must come with no tokens and yields none.
		if (line.isEmpty()) {
			checkInvariant(lineTokens.length == 0, "lineTokens.length == 0", language);
			return lineTokens;
		}

		var length = line.length();
		// Marks the offset where trailing line separators start. Text before it is content, and
		// text after it is only separators.
		var lengthWithoutLineSeparators = LineEndings.lengthWithoutTrailingNewlines(line);
		var result = new ArrayList<TokenSpan>();
		var lastTo = 0;
		// Tokens must arrive sorted and non-overlapping. lastTo tracks where the previous one
		// ended, so any gap before from becomes a WHITESPACE span once it is checked to hold only
		// space, tab, CR or LF.
		for (var token : Assertions.requireNotNull(lineTokens)) {
			var from = token.getFrom();
			var to = token.getTo();
			if (lastTo < from) {
				checkWhitespaceOnly(lastTo, from, line, language);
				result.add(new TokenSpan(lastTo, from, TokenKind2.WHITESPACE));
			}
			lastTo = to;

			checkInvariant(from < to, "from < to", language);

			// A token starting at the separators must cover exactly the separators up to the line
			// end, as a trailing newline token does.
			if (from >= lengthWithoutLineSeparators) {
				checkInvariant(from == lengthWithoutLineSeparators, "from == lengthWithoutLineSeparators", language);
				checkInvariant(to == length, "to == length, from", language);
				//Token with empty text (except line separators).
				//E.g. the new-line token ("\n") is the last token.
				addWordTokens(token, line, result);
			} else {
				// A token that runs into the separators is cut at lengthWithoutLineSeparators. Its
				// text part is split into runs, and its separator part stays one span of the
				// token's kind.
				if (to > lengthWithoutLineSeparators) {
					checkInvariant(to == length, "to == length, to", language);
					//Token with text, followed by white-space.
					checkInvariant(lengthWithoutLineSeparators != length, "lengthWithoutLineSeparators != length", language);
					addWordTokens(new TokenSpan(from, lengthWithoutLineSeparators, token.getKind()), line, result);
					result.add(new TokenSpan(lengthWithoutLineSeparators, length, token.getKind()));
				} else {
					//Token with text
					addWordTokens(token, line, result);
				}
			}
		}
		// Handles content after the last token. When the line had no tokens, lastTo is still 0 and
		// the whole content is split into plain-text and whitespace runs. Otherwise the leftover
		// must be whitespace.
		if (lastTo < lengthWithoutLineSeparators) {
			if (lastTo == 0) {
				splitWordRuns(lastTo, lengthWithoutLineSeparators, TokenKind2.PLAIN_TEXT, TokenKind2.WHITESPACE, line, result);
			} else {
				checkWhitespaceOnly(lastTo, lengthWithoutLineSeparators, line, language);
				result.add(new TokenSpan(lastTo, lengthWithoutLineSeparators, TokenKind2.WHITESPACE));
			}
			lastTo = lengthWithoutLineSeparators;
		}
		// Separators not covered by any token become a final WHITESPACE span, so the spans end
		// exactly at length.
		if (lastTo < length) {
			//white-space at the end of line
			result.add(new TokenSpan(lastTo, length, TokenKind2.WHITESPACE));
		}
		return result.toArray(new TokenSpan[0]);
	}

	private static void checkInvariant(boolean condition, String message, Language language) {
		// Prefixes the language label so each report names the language whose spans broke the
		// rule.
		Assertions.assertTrueReporting(condition, "language=" + language.getLabel() + ";" + message, false);
	}

	/**
	 * Hack to split text tokens as WORD, NUMBER, etc.
	 */
	static void addWordTokens(@NotNull TokenSpan span, @NotNull String line, @NotNull List<TokenSpan> tokens) {
		var kind = span.getKind();
		// Only comment, string, plain-text and code kinds are split into runs, and every other
		// kind is added whole.
		var supportsSplit = kind == TokenKind2.COMMENT || kind == TokenKind2.COMMENT_CONTENT
			|| kind == TokenKind2.STRING || kind == TokenKind2.STRING_CONTENT
			|| kind == TokenKind2.PLAIN_TEXT || kind == TokenKind2.CODE;
		if (supportsSplit) {
			// Inside strings, blank runs keep the string kind instead of becoming WHITESPACE.
			var whitespaceKind = (kind == TokenKind2.STRING || kind == TokenKind2.STRING_CONTENT)
				? kind
				: TokenKind2.WHITESPACE;
			var from = span.getFrom();
			var to = span.getTo();
			// A one-character span has nothing to split and is added as is.
			var needsSplit = to - from > 1;
			if (needsSplit) {
				splitWordRuns(from, to, kind, whitespaceKind, line, tokens);
				return;
			}
		}
		tokens.add(span);
	}

	private TokenizedLines(@NotNull TextLines lines, @NotNull TokenSpan[][] tokens) {
		// Both create and subRange must supply one span array per line.
		Assertions.assertTrue(lines.size() == tokens.length);

		this.lines = lines;
		this.tokens = tokens;
	}
	
	public List<TokenSpan> getVisibleTokens(int lineIndex) {
		var line = lines.getLine(lineIndex);
	
		var spans = tokens[lineIndex];
		
		// Drops WHITESPACE spans for which LineEndings.isBlankRange is false. toCompactText
		// excludes these same spans from the inner-line diff.
		return Arrays.stream(spans)
			.filter(token -> !isNonBlankWhitespace(token, line))
			.collect(Collectors.toList());
	}

	/**
	 * Gets the number of lines in this text, same as the number of lines in {@link #lines}.
	 */
	public int getLineCount() {
		return tokens.length;
	}

	public TokenizedLines subRange(int fromLine, int toLine) {
		var sl = lines.subLines(fromLine, toLine);
		// copyOfRange copies only the outer array, so the per-line span arrays are shared with
		// this instance. fromLine is inclusive and toLine exclusive.
		var st = Arrays.copyOfRange(tokens, fromLine, toLine);
		return new TokenizedLines(sl, st);
	}

	/**
	 * Generates "compact text": all characters of {@link #lines} (in order),
	 * the start offsets of the tokens and the indices of the tokens
	 * that are excluded from the inner-line diff.
	 * @return {@code null} if there are too many tokens
	 */
	@Nullable
	public Pair<WordSegments, int[]> toCompactText() {
		var compactTextB = new StringBuilder();

		// Counts every span first, so the limit check happens before any list is sized.
		var numTokens = Arrays.stream(tokens).mapToInt(spans -> spans.length).sum();
		if (numTokens > maxTokens) {
			return null;
		}

		var tokenOffsets = new IntList(numTokens);
		var excludeFromInnerlineDiff = new IntList(numTokens);
		var offsetEnd = 0;
		var lineToOffset = 0;
		var tokenIndex = 0;
		for (var lineIndex = 0; lineIndex < tokens.length; lineIndex++) {
			var lineTokens = tokens[lineIndex];
			var line = lines.getLine(lineIndex);
			// A token-less line is allowed only as the empty last line, and the loop stops there.
			if (lineTokens.length == 0) {
				//only the last line may be empty and without tokens
				Assertions.assertTrue(line.isEmpty());
				Assertions.assertTrue(lineIndex == tokens.length - 1);
				break;
			}
			compactTextB.append(line);
			for (var token : lineTokens) {
				// Offsets are absolute in the joined text, and the assertion requires each token
				// to start where the previous one ended. For example, lines "ab\n" and "c" with
				// spans [0,2), [2,3) and [0,1) give offsets 0, 2 and 3.
				var curOffsetBegin = lineToOffset + token.getFrom();
				Assertions.assertTrue(curOffsetBegin == offsetEnd);

				tokenOffsets.add(curOffsetBegin);
				offsetEnd = lineToOffset + token.getTo();
				if (isNonBlankWhitespace(token, line)) {
					// tokenIndex runs across all lines, so the excluded indices point into the
					// tokenOffsets array.
					excludeFromInnerlineDiff.add(tokenIndex);
				}
				tokenIndex++;
			}
			lineToOffset += line.length();
			Assertions.assertTrue(lineToOffset == offsetEnd);
		}
		var wordSegments = new WordSegments(compactTextB.toString(), tokenOffsets.toArray(), null);
		return new Pair<>(wordSegments, excludeFromInnerlineDiff.toArray());
	}

	private static boolean isNonBlankWhitespace(TokenSpan span, String line) {
		return span.getKind() == TokenKind2.WHITESPACE
			&& !LineEndings.isBlankRange(line, span.getFrom(), span.getTo());
	}

	private static void splitWordRuns(
		int from, int to, TokenKind2 wordKind, TokenKind2 whitespaceKind,
		@NotNull String line, @NotNull List<TokenSpan> tokens
	) {
		var spanBegin = from;
		// Requires from < to, since the first run starts with the character at from.
		var spanKind = charClass(line.charAt(spanBegin));
		for (var i = (from + 1); i < to; i++) {
			var kind = charClass(line.charAt(i));
			// Each space or tab and each punctuation character starts a new run, while letters,
			// digits and CR/LF group with neighbours of the same class. For example, "ab12 +x"
			// yields ab, 12, the space, + and x.
			if (kind == '.' || kind == ' ' || kind != spanKind) {
				tokens.add(newRunToken(spanBegin, i, spanKind, wordKind, whitespaceKind));
				spanBegin = i;
				spanKind = kind;
			}
		}
		if (spanBegin < to) {
			tokens.add(newRunToken(spanBegin, to, spanKind, wordKind, whitespaceKind));
		}
	}

	@NotNull
	private static TokenSpan newRunToken(
		int from, int to, char spanKind, TokenKind2 wordKind, TokenKind2 whitespaceKind
	) {
		// Space and separator runs get whitespaceKind, and letter, digit and punctuation runs get
		// wordKind.
		return new TokenSpan(from, to, spanKind == ' ' || spanKind == '\n' ? whitespaceKind : wordKind);
	}

	private static char charClass(char c) {
		if (" \t".indexOf(c) >= 0) {
			return ' ';
		}
		if ("\r\n".indexOf(c) >= 0) {
			return '\n';
		}
		if (Character.isDigit(c)) {
			return '0';
		}
		if (Character.isLetter(c)) {
			return 'L';
		}
		return '.';
	}

	private static void checkWhitespaceOnly(int from, int to, @NotNull String line, @NotNull Language language) {
		for (int i = from; i < to; i++) {
			// Reports each character other than space, tab, CR or LF on its own, without changing
			// any span.
			checkInvariant(" \t\r\n".indexOf(line.charAt(i)) >= 0, "checkContainsOnlyWhitespace.3", language);
		}
	}
}
