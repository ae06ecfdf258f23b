/*
 * Highlighting tokenizer for Nix: a fresh NixLexer per stream, and a switch that sorts its token
 * types into string, comment, escape and interpolation parts among other kinds.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps NixLexer token types onto highlighting kinds; numbers must match that lexer's
 * constants.
 */
final class NixTokenMaker
    extends LexerTokenizer
{
  public NixTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new NixLexer(stream);
  }

  /**
   * String and comment delimiters are kept apart from their bodies: 1, 2, 15 and 19 give
   * STRING_START_END, while 18 and 22 give STRING_CONTENT.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
      case 2:
      case 15:
      case 19:
        return TokenKind2.STRING_START_END;

      case 3:
        return TokenKind2.LITERAL;

      case 4:
        return TokenKind2.PUNCTUATION;

      case 5:
        return TokenKind2.KEYWORD;

      case 6:
        return TokenKind2.IDENTIFIER;

      case 7:
        return TokenKind2.WHITESPACE;

      case 8:
      case 9:
      case 13:
        return TokenKind2.COMMENT_START_END;

      // Type 10 is classified INVALID outright.
      case 10:
        return TokenKind2.INVALID;

      case 12:
      case 14:
        return TokenKind2.COMMENT_CONTENT;

      case 16:
      case 21:
        return TokenKind2.ESCAPE;

      case 17:
      case 20:
      case 23:
        return TokenKind2.STRING_INTERPOLATION;

      case 18:
      case 22:
        return TokenKind2.STRING_CONTENT;
    }

    // Unlisted values such as 11 or -1 also end as INVALID.
    return TokenKind2.INVALID;
  }
}
