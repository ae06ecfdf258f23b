/*
 * Splits a range of text lines into word tokens and records, for each token, where it came from,
 * plus the index of each line's first token. tokenize builds all of this in one pass. The
 * resulting sequence serves tokens by index through StringSequence and answers the origin and
 * line-start lookups used when aligning diff regions.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class TokenSequence implements StringSequence {
  private final String[] tokens;

  /**
   * Holds one TokenOrigin per token, in token order.
   */
  private final List tokenOrigins;

  /**
   * Holds the index of each line's first token, plus a final entry equal to the token count.
   */
  private final List lineStarts;

  private final int firstLine;

  private final int lineCount;

  public static TokenSequence tokenize(final List lines, final WordFinder wordFinder, final int firstLine, final int lastLine) {
    List<String> tokenList = new ArrayList();
    List<TokenOrigin> tokenOrigins = new ArrayList();
    List<Integer> lineStarts = new ArrayList();
    // firstLine is inclusive and lastLine is exclusive.
    for (int lineId = firstLine; lineId < lastLine; lineId++) {
      final String line = (String)lines.get(lineId);
      WordSegments words;
      try {
        // A null result from the finder fails the assertion, and any BugException is rethrown with
        // the line shown both raw and escaped.
        words = Assertions.requireNotNull(wordFinder.find(line, Integer.MAX_VALUE));
      } catch (BugException e) {
        throw new BugException("Internal error when tokenizing:\n" + line + '\n' + StringEscapes.escape(line, true) + '\n', e);
      }
      // Recorded before the line's tokens are added, so it is the index of the line's first token;
      // a line that yields no tokens shares its start with the next line.
      lineStarts.add(tokenOrigins.size());
      final int currentLineId = lineId;
      // currentLineId is a final copy because the lambda cannot capture the changing loop
      // variable.
      words.forEachToken((s, tokenClass, tokenStart, tokenLimit) -> {
            final String token = s.substring(tokenStart, tokenLimit);
            tokenList.add(token);
            tokenOrigins.add(new TokenOrigin(currentLineId, tokenStart));
            return true;
          });
    }
    // Adds a final sentinel: for lines of 3 and 2 tokens, lineStarts becomes [0, 3, 5], so the
    // next line's start minus one marks where each line ends.
    lineStarts.add(tokenOrigins.size());
    String[] tokens = tokenList.toArray(new String[0]);
    return new TokenSequence(tokens, tokenOrigins, lineStarts, firstLine, lastLine - firstLine);
  }

  private TokenSequence(final String[] tokens_, final List tokenOrigins_, final List lineStarts_, final int firstLine_, final int lineCount_) {
    this.tokens = tokens_;
    this.tokenOrigins = tokenOrigins_;
    this.lineStarts = lineStarts_;
    this.firstLine = firstLine_;
    this.lineCount = lineCount_;
  }

  @Override
  public String get(final int index) {
    return this.tokens[index];
  }

  @Override
  public int size() {
    return this.tokens.length;
  }

  public int tokenStart(final int index) {
    return ((TokenOrigin)this.tokenOrigins.get(index)).a;
  }

  public int tokenEnd(final int index) {
    return ((TokenOrigin)this.tokenOrigins.get(index)).b;
  }

  public int lineTokenStart(final int lineId) {
    // lineId is an absolute line number, valid from firstLine through lastLine; lastLine yields
    // the sentinel.
    return ((Integer)this.lineStarts.get(lineId - this.firstLine)).intValue();
  }

  public int getLineCount() {
    return this.lineCount;
  }
}
