/*
 * Highlighting tokenizer for ObjectiveC: a new ObjectiveCLexer per stream and a fixed switch
 * giving each of its token types a TokenKind2.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps ObjectiveCLexer token types onto highlighting kinds; types 1 to 10 only.
 */
final class ObjectiveCTokenMaker
    extends LexerTokenizer
{
  public ObjectiveCTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new ObjectiveCLexer(stream);
  }

  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
        return TokenKind2.PRAGMA_SHEBANG;

      case 2:
        return TokenKind2.STRING;

      case 3:
        return TokenKind2.LITERAL;

      case 4:
        return TokenKind2.PUNCTUATION;

      case 5:
        return TokenKind2.TYPE;

      case 6:
        return TokenKind2.KEYWORD;

      case 7:
        return TokenKind2.IDENTIFIER;

      case 8:
        return TokenKind2.WHITESPACE;

      case 9:
      case 10:
        return TokenKind2.COMMENT;
    }

    // Any other value returns INVALID.
    return TokenKind2.INVALID;
  }
}
