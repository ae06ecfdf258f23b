/*
 * Highlighting tokenizer for Perl: a new PerlLexer per stream, with its token types classified by
 * a fixed switch.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps PerlLexer token types onto highlighting kinds; types 1 to 9 only.
 */
final class PerlTokenMaker
    extends LexerTokenizer
{
  public PerlTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new PerlLexer(stream);
  }

  @Override
  protected TokenKind2 classifyToken(int type)
  {
    // token types as produced by the lexer
    switch (type) {
      case 1:
        return TokenKind2.PRAGMA_SHEBANG;

      case 2:
      case 3:
        return TokenKind2.COMMENT;

      case 4:
        return TokenKind2.STRING;

      case 5:
        return TokenKind2.LITERAL;

      case 6:
        return TokenKind2.PUNCTUATION;

      case 7:
        return TokenKind2.KEYWORD;

      case 8:
        return TokenKind2.IDENTIFIER;

      case 9:
        return TokenKind2.WHITESPACE;
    }

    // Other values, including end of file, return INVALID.
    return TokenKind2.INVALID;
  }
}
