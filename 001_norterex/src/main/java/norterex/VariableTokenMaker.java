/*
 * Highlighting tokenizer built on VariableLexer: a new lexer per stream, and a switch giving kinds
 * such as VARIABLE and PARAMETER as well as comment and string parts.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class VariableTokenMaker
    extends LexerTokenizer
{
  public VariableTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new VariableLexer(stream);
  }

  /**
   * All types from 1 to 22 have a case; 9 and 21 give VARIABLE, and only 10 gives PARAMETER.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
      case 2:
      case 12:
      case 14:
        return TokenKind2.COMMENT_START_END;

      case 3:
      case 4:
      case 16:
      case 18:
        return TokenKind2.STRING_START_END;

      case 5:
        return TokenKind2.WHITESPACE;

      case 6:
        return TokenKind2.LITERAL;

      case 7:
        return TokenKind2.KEYWORD;

      case 8:
        return TokenKind2.IDENTIFIER;

      case 9:
      case 21:
        return TokenKind2.VARIABLE;

      case 10:
        return TokenKind2.PARAMETER;

      case 11:
        return TokenKind2.PUNCTUATION;

      case 13:
      case 15:
        return TokenKind2.COMMENT_CONTENT;

      case 17:
      case 22:
        return TokenKind2.STRING_CONTENT;

      case 19:
        return TokenKind2.ESCAPE;

      // Type 20 is mapped to INVALID directly.
      case 20:
        return TokenKind2.INVALID;
    }

    // Values outside 1 to 22 also return INVALID.
    return TokenKind2.INVALID;
  }
}
