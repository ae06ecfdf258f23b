/*
 * Highlighting tokenizer for Pascal: a fresh PascalLexer per character stream, and a stateless
 * switch from its token types to TokenKind2 kinds.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps PascalLexer token types onto highlighting kinds; types 1 to 9 only.
 */
final class PascalTokenMaker
    extends LexerTokenizer
{
  public PascalTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new PascalLexer(stream);
  }

  /**
   * Eight kinds come from nine types, since 8 and 9 both give COMMENT.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
        return TokenKind2.STRING;

      case 2:
        return TokenKind2.LITERAL;

      case 3:
        return TokenKind2.PUNCTUATION;

      case 4:
        return TokenKind2.TYPE;

      case 5:
        return TokenKind2.KEYWORD;

      case 6:
        return TokenKind2.IDENTIFIER;

      case 7:
        return TokenKind2.WHITESPACE;

      case 8:
      case 9:
        return TokenKind2.COMMENT;
    }

    // Anything else, end of file included, yields INVALID.
    return TokenKind2.INVALID;
  }
}
