/*
 * Base for tokenizers that drive a generated ANTLR lexer. accept creates a fresh lexer for each
 * input, reads tokens until end of input and reports each token's span and kind, taken from
 * classifyToken, to the sink.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.jetbrains.annotations.NotNull;

abstract class LexerTokenizer implements TokenFilter {
    protected abstract Lexer createLexer(CharStream input);

    protected abstract TokenKind2 classifyToken(int token);

    protected LexerTokenizer() {}

    @Override public boolean accept(@NotNull CharStream is, @NotNull TokenSink out) {
        var lex = createLexer(is);
        // Drops ANTLR's default console listener so lexer errors are not printed.
        lex.removeErrorListeners();
        while (true) {
            Token token = lex.nextToken();
            // a negative type marks the end of input
            if (token.getType() < 0) return true;
            var kind = classifyToken(token.getType());
            // ANTLR stop indexes are inclusive, so a one-char token has equal start and stop.
            out.emit(token.getStartIndex(), token.getStopIndex(), kind);
        }
    }
}
