/*
 * Highlighting tokenizer for JSON: LexerTokenizer gets a new JsonLexer per stream, and each token
 * type from 1 to 7 maps to one of six kinds, with 6 and 7 both being COMMENT.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class JsonTokenMaker
    extends LexerTokenizer
{
  public JsonTokenMaker()
  {
  }

  @Override
  protected Lexer createLexer(CharStream stream)
  {
    return new JsonLexer(stream);
  }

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
        return TokenKind2.IDENTIFIER;

      case 5:
        return TokenKind2.WHITESPACE;

      case 6:
      case 7:
        return TokenKind2.COMMENT;
    }

    // Any other type yields INVALID.
    return TokenKind2.INVALID;
  }
}
