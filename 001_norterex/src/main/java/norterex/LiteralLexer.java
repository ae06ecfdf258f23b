package norterex;

import java.util.Locale;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.atn.ATN;

/**
 * Lexer for BASIC dialects (Visual Basic, VBScript, Commodore BASIC), written by hand instead of
 * from an ATN. Token types are those that BasicTokenizer maps: 1 string, 2 number literal,
 * 3 punctuation, 4 keyword, 5 identifier, 6 whitespace, 7 comment (' or REM to the line end).
 */
public class LiteralLexer extends Lexer {
    public static final int STRING = 1;
    public static final int LITERAL = 2;
    public static final int PUNCTUATION = 3;
    public static final int KEYWORD = 4;
    public static final int IDENTIFIER = 5;
    public static final int WHITESPACE = 6;
    public static final int COMMENT = 7;

    public static final String[] ruleNames = {
            "String", "Literal", "Punctuation", "Keyword", "Identifier", "Whitespace", "Comment"
    };

    private static final String[] tokenNames = {
            "<INVALID>", "String", "Literal", "Punctuation", "Keyword", "Identifier", "Whitespace", "Comment"
    };

    private static final Set<String> KEYWORDS = Set.of(
            "addhandler", "addressof", "alias", "and", "andalso", "as", "boolean", "byref", "byte", "byval",
            "call", "case", "catch", "cbool", "cbyte", "cchar", "cdate", "cdbl", "cdec", "char", "cint",
            "class", "clng", "clr", "close", "cobj", "const", "continue", "csng", "cstr", "ctype", "data",
            "date", "decimal", "declare", "def", "default", "delegate", "dim", "directcast", "do", "double",
            "each", "else", "elseif", "end", "endif", "enum", "erase", "error", "event", "exit", "explicit",
            "false", "finally", "fn", "for", "friend", "function", "get", "gettype", "global", "gosub",
            "goto", "handles", "if", "implements", "imports", "in", "inherits", "input", "integer",
            "interface", "is", "isnot", "let", "lib", "like", "list", "load", "long", "loop", "me", "mod",
            "module", "mustinherit", "mustoverride", "mybase", "myclass", "namespace", "new", "next", "not",
            "nothing", "null", "object", "of", "on", "open", "operator", "option", "optional", "or",
            "orelse", "overloads", "overridable", "overrides", "paramarray", "partial", "peek", "poke",
            "preserve", "print", "private", "property", "protected", "public", "raiseevent", "read",
            "readonly", "redim", "removehandler", "restore", "resume", "return", "run", "save", "select",
            "set", "shadows", "shared", "short", "single", "static", "step", "stop", "string", "structure",
            "sub", "synclock", "sys", "then", "throw", "to", "true", "try", "trycast", "typeof", "until",
            "using", "variant", "verify", "wend", "when", "while", "with", "withevents", "writeonly", "xor"
    );

    private int line = 1;
    private int column;

    public LiteralLexer(CharStream input) {
        super(input);
    }

    @Override
    public Token nextToken() {
        final int start = _input.index();
        final int startLine = line;
        final int startColumn = column;
        final int c = _input.LA(1);
        if (c == CharStream.EOF) {
            return _factory.create(_tokenFactorySourcePair, Token.EOF, null, Token.DEFAULT_CHANNEL, start, start - 1,
                    startLine, startColumn);
        }

        final int type;
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
            while (isWhitespace(_input.LA(1))) {
                consumeChar();
            }
            type = WHITESPACE;
        } else if (c == '\'') {
            skipToLineEnd();
            type = COMMENT;
        } else if (c == '"') {
            consumeChar();
            // A doubled quote stands for one quote inside the string; a string ends at the line end
            // when it is not closed.
            while (true) {
                final int ch = _input.LA(1);
                if (ch == CharStream.EOF || ch == '\n' || ch == '\r') {
                    break;
                }
                consumeChar();
                if (ch == '"') {
                    if (_input.LA(1) != '"') {
                        break;
                    }
                    consumeChar();
                }
            }
            type = STRING;
        } else if (isDigit(c) || (c == '.' && isDigit(_input.LA(2)))) {
            readNumber();
            type = LITERAL;
        } else if (c == '&' && isRadixPrefix(_input.LA(2)) && isHexDigit(_input.LA(3))) {
            consumeChar();
            consumeChar();
            while (isHexDigit(_input.LA(1))) {
                consumeChar();
            }
            readTypeSuffix();
            type = LITERAL;
        } else if (Character.isLetter(c) || c == '_') {
            final StringBuilder word = new StringBuilder();
            while (Character.isLetterOrDigit(_input.LA(1)) || _input.LA(1) == '_') {
                word.appendCodePoint(_input.LA(1));
                consumeChar();
            }
            final String lower = word.toString().toLowerCase(Locale.ROOT);
            if (lower.equals("rem")) {
                skipToLineEnd();
                type = COMMENT;
            } else if (KEYWORDS.contains(lower)) {
                type = KEYWORD;
            } else {
                // Variables may carry a type character, e.g. A$ or COUNT%.
                final int suffix = _input.LA(1);
                if (suffix == '$' || suffix == '%' || suffix == '!' || suffix == '#' || suffix == '&') {
                    consumeChar();
                }
                type = IDENTIFIER;
            }
        } else {
            consumeChar();
            type = PUNCTUATION;
        }

        return _factory.create(_tokenFactorySourcePair, type, null, Token.DEFAULT_CHANNEL, start, _input.index() - 1,
                startLine, startColumn);
    }

    private void readNumber() {
        while (isDigit(_input.LA(1))) {
            consumeChar();
        }
        if (_input.LA(1) == '.' && isDigit(_input.LA(2))) {
            consumeChar();
            while (isDigit(_input.LA(1))) {
                consumeChar();
            }
        }
        final int e = _input.LA(1);
        if ((e == 'e' || e == 'E') && (isDigit(_input.LA(2))
                || ((_input.LA(2) == '+' || _input.LA(2) == '-') && isDigit(_input.LA(3))))) {
            consumeChar();
            consumeChar();
            while (isDigit(_input.LA(1))) {
                consumeChar();
            }
        }
        readTypeSuffix();
    }

    private void readTypeSuffix() {
        final int c = _input.LA(1);
        if (c == '%' || c == '&' || c == '!' || c == '#' || c == '@') {
            consumeChar();
        }
    }

    private void skipToLineEnd() {
        while (_input.LA(1) != CharStream.EOF && _input.LA(1) != '\n' && _input.LA(1) != '\r') {
            consumeChar();
        }
    }

    private void consumeChar() {
        if (_input.LA(1) == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
        _input.consume();
    }

    private static boolean isWhitespace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isHexDigit(int c) {
        return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static boolean isRadixPrefix(int c) {
        return c == 'h' || c == 'H' || c == 'o' || c == 'O' || c == 'b' || c == 'B';
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getCharPositionInLine() {
        return column;
    }

    @Override
    @Deprecated
    public String[] getTokenNames() {
        return tokenNames;
    }

    @Override
    public String[] getRuleNames() {
        return ruleNames;
    }

    @Override
    public String getGrammarFileName() {
        return "LiteralLexer.g4";
    }

    /**
     * This lexer reads its input directly in nextToken and has no ATN.
     */
    @Override
    public ATN getATN() {
        throw new UnsupportedOperationException("LiteralLexer has no ATN");
    }
}
