/*
 * Highlighting tokenizer for TypeScript: LexerTokenizer gets a new TypeScriptLexer per stream, and
 * a switch maps its token types onto TokenKind2 kinds.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps token types of TypeScriptLexer onto highlighting kinds; numbers must match that lexer's
 * constants.
 */
final class TypeScriptTokenMaker
    extends LexerTokenizer
{
  public TypeScriptTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new TypeScriptLexer(stream);
  }

  /**
   * Each of types 1 to 23 has a case, often several per kind: 1, 2, 15 and 16 give STRING, while
   * 11, 12 and 14 give STRING_INTERPOLATION.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
      case 2:
      case 15:
      case 16:
        return TokenKind2.STRING;

      case 3:
      case 20:
        return TokenKind2.LITERAL;

      case 4:
      case 17:
        return TokenKind2.PUNCTUATION;

      case 5:
        return TokenKind2.TYPE;

      case 6:
      case 18:
        return TokenKind2.KEYWORD;

      case 7:
      case 13:
      case 19:
        return TokenKind2.IDENTIFIER;

      case 8:
      case 21:
        return TokenKind2.WHITESPACE;

      case 9:
      case 10:
      case 22:
      case 23:
        return TokenKind2.COMMENT;

      case 11:
      case 12:
      case 14:
        return TokenKind2.STRING_INTERPOLATION;
    }

    // Values outside 1 to 23, end of file included, return INVALID.
    return TokenKind2.INVALID;
  }
}
