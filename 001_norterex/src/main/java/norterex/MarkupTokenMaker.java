/*
 * Highlighting tokenizer for markup: gives LexerTokenizer a MarkupLexer per stream and turns its
 * token types into TokenKind2 kinds such as TITLE, LIST, STYLED and CODE.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class MarkupTokenMaker
    extends LexerTokenizer
{
  public MarkupTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    // One new lexer per stream; none is reused.
    return new MarkupLexer(stream);
  }

  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      // Five separate types, 1, 6, 18, 24 and 33, all give CODE.
      case 1:
      case 6:
      case 18:
      case 24:
      case 33:
        return TokenKind2.CODE;

      case 2:
        return TokenKind2.TITLE;

      case 3:
        return TokenKind2.SPECIAL;

      case 4:
        return TokenKind2.LIST;

      case 5:
      case 21:
        return TokenKind2.COMMENT;

      case 7:
        return TokenKind2.LINK;

      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 22:
        return TokenKind2.STYLED;

      // ESCAPE is reached from both 19 and 30, which sit in separate cases.
      case 19:
        return TokenKind2.ESCAPE;

      case 20:
      case 34:
        return TokenKind2.PLAIN_TEXT;

      case 23:
      case 26:
        return TokenKind2.WHITESPACE;

      case 25:
      case 29:
      case 32:
        return TokenKind2.STRING;

      case 27:
        return TokenKind2.IDENTIFIER;

      case 28:
        return TokenKind2.PUNCTUATION;

      case 30:
        return TokenKind2.ESCAPE;
    }

    // Type 31 and any other unlisted value, including end of file, return INVALID.
    return TokenKind2.INVALID;
  }
}
