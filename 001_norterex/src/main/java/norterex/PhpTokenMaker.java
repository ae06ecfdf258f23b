/*
 * Highlighting tokenizer for Php: a new PhpLexer per stream, and a switch whose kinds range from
 * TAG, ATTRIB_NAME, ATTRIB_VALUE and PLAIN_TEXT to KEYWORD and IDENTIFIER.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps PhpLexer token types onto highlighting kinds; numbers must match that lexer's constants.
 */
final class PhpTokenMaker
    extends LexerTokenizer
{
  public PhpTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new PhpLexer(stream);
  }

  /**
   * Many types share a kind: 1, 9 and 20 give TAG; 4, 8, 11, 14 and 16 give PUNCTUATION; 6, 10, 15
   * and 29 give WHITESPACE.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
      case 9:
      case 20:
        return TokenKind2.TAG;

      case 2:
      case 23:
      case 24:
        return TokenKind2.COMMENT;

      case 3:
      case 12:
      case 22:
        return TokenKind2.CODE;

      case 4:
      case 8:
      case 11:
      case 14:
      case 16:
        return TokenKind2.PUNCTUATION;

      case 5:
      case 21:
        return TokenKind2.PLAIN_TEXT;

      case 6:
      case 10:
      case 15:
      case 29:
        return TokenKind2.WHITESPACE;

      case 7:
        return TokenKind2.ESCAPE;

      case 13:
        return TokenKind2.ATTRIB_NAME;

      case 17:
      case 18:
        return TokenKind2.ATTRIB_VALUE;

      case 25:
        return TokenKind2.STRING;

      case 26:
        return TokenKind2.LITERAL;

      case 27:
        return TokenKind2.KEYWORD;

      case 28:
        return TokenKind2.IDENTIFIER;
    }

    // Type 19 has no case, so it returns INVALID like any other unlisted value.
    return TokenKind2.INVALID;
  }
}
