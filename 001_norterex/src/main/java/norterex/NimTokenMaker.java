/*
 * Highlighting tokenizer for Nim: each stream gets a new NimLexer, and a fixed switch maps its
 * token types to TokenKind2 kinds.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps NimLexer token types onto highlighting kinds; types 1 to 11 only.
 */
final class NimTokenMaker
    extends LexerTokenizer
{
  public NimTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new NimLexer(stream);
  }

  /**
   * Whitespace is split in two, with type 8 giving WHITESPACE_IMPORTANT and type 9 plain
   * WHITESPACE; 10 and 11 both give COMMENT.
   */
  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
        return TokenKind2.STRING;

      case 2:
        return TokenKind2.PRAGMA_SHEBANG;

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
        return TokenKind2.WHITESPACE_IMPORTANT;

      case 9:
        return TokenKind2.WHITESPACE;

      case 10:
      case 11:
        return TokenKind2.COMMENT;
    }

    // Other values, end of file included, yield INVALID.
    return TokenKind2.INVALID;
  }
}
