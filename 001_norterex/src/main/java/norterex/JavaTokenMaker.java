/*
 * Highlighting tokenizer for Java source: supplies LexerTokenizer with a JavaLexer for a character
 * stream and with a mapping from that lexer's integer token types to TokenKind2 values.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps token types of JavaLexer onto highlighting kinds; the numbers must match that lexer's
 * generated constants.
 */
final class JavaTokenMaker
    extends LexerTokenizer
{
  public JavaTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    // Builds a new lexer on every call, so no lexer state carries over between streams.
    return new JavaLexer(stream);
  }

  /**
   * Pure lookup with no state; many types share one kind, for example 1, 2, 3, 4, 20, 25, 30, 34
   * and 35 all yield STRING_START_END.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 20:
      case 25:
      case 30:
      case 34:
      case 35:
        return TokenKind2.STRING_START_END;

      case 5:
        return TokenKind2.LITERAL;

      case 6:
        return TokenKind2.PUNCTUATION;

      case 7:
      case 11:
        return TokenKind2.IDENTIFIER;

      case 8:
        return TokenKind2.TYPE;

      case 9:
        return TokenKind2.KEYWORD;

      case 10:
        return TokenKind2.ANNOTATION;

      case 12:
      case 13:
      case 16:
      case 18:
      case 36:
      case 37:
        return TokenKind2.COMMENT_START_END;

      case 14:
        return TokenKind2.WHITESPACE;

      case 17:
      case 19:
        return TokenKind2.COMMENT_CONTENT;

      case 21:
      case 26:
      case 33:
        return TokenKind2.STRING_INTERPOLATION;

      case 22:
      case 27:
        return TokenKind2.STRING_CONTENT;

      case 23:
      case 28:
      case 31:
        return TokenKind2.ESCAPE;

      case 24:
      case 29:
      case 32:
        return TokenKind2.INVALID;
    }

    // Types with no case, such as 15 or ANTLR's end-of-file value -1, fall through to INVALID.
    return TokenKind2.INVALID;
  }
}
