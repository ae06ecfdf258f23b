/*
 * Highlighting tokenizer for Kotlin source: hands LexerTokenizer a KotlinLexer over the given
 * stream and classifies each of that lexer's token types as a TokenKind2.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps KotlinLexer token types onto highlighting kinds; numbers must match that lexer's
 * constants.
 */
final class KotlinTokenMaker
    extends LexerTokenizer
{
  public KotlinTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    // A fresh lexer on each call keeps streams independent of one another.
    return new KotlinLexer(stream);
  }

  /**
   * Stateless switch in which groups of types share kinds: 22, 23, 27, 28 and 33 all become
   * STRING_INTERPOLATION, while LINK comes only from type 12.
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
      case 26:
      case 30:
        return TokenKind2.STRING_START_END;

      case 5:
        return TokenKind2.LITERAL;

      case 6:
        return TokenKind2.PUNCTUATION;

      case 7:
      case 13:
        return TokenKind2.IDENTIFIER;

      case 8:
        return TokenKind2.TYPE;

      case 9:
        return TokenKind2.KEYWORD;

      case 11:
        return TokenKind2.ANNOTATION;

      case 12:
        return TokenKind2.LINK;

      case 14:
        return TokenKind2.WHITESPACE;

      case 15:
      case 16:
      case 17:
      case 19:
        return TokenKind2.COMMENT_START_END;

      case 18:
      case 20:
        return TokenKind2.COMMENT_CONTENT;

      case 21:
      case 29:
        return TokenKind2.STRING_CONTENT;

      case 22:
      case 23:
      case 27:
      case 28:
      case 33:
        return TokenKind2.STRING_INTERPOLATION;

      case 24:
      case 31:
        return TokenKind2.ESCAPE;

      // Explicitly INVALID, the same result the default below gives.
      case 25:
      case 32:
        return TokenKind2.INVALID;
    }

    // Unlisted types such as 10, or -1 for end of file, end here.
    return TokenKind2.INVALID;
  }
}
