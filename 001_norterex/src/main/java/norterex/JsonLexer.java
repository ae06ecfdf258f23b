package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RuntimeMetaData;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.atn.LexerATNSimulator;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import org.antlr.v4.runtime.dfa.DFA;

public class JsonLexer extends Lexer {
    static {
        RuntimeMetaData.checkVersion("4.13.1", "4.13.1");
    }

    protected static final DFA[] decisionDfas;
    protected static final PredictionContextCache predictionContextCache = new PredictionContextCache();
    public static String[] channelNames = {
            "DEFAULT_TOKEN_CHANNEL", "HIDDEN"
    };

    public static String[] modeNames = {
            "DEFAULT_MODE"
    };

    public static final String[] ruleNames = buildRuleNames();
    private static final String[] literalNames = buildLiteralNames();
    private static final String[] symbolicNames = buildSymbolicNames();
    public static final Vocabulary vocabulary = new VocabularyImpl(literalNames,
            symbolicNames);

    /**
     * @deprecated Use {@link #vocabulary} instead.
     */
    @Deprecated
    public static final String[] tokenNames;

    static {
        tokenNames = new String[symbolicNames.length];
        for (int i = 0; i < tokenNames.length; i++) {
            tokenNames[i] = vocabulary.getLiteralName(i);
            if (tokenNames[i] == null) {
                tokenNames[i] = vocabulary.getSymbolicName(i);
            }

            if (tokenNames[i] == null) {
                tokenNames[i] = "<INVALID>";
            }
        }
    }

    public static final ATN atn;

    static {
        atn = new ATNDeserializer().deserialize("".toCharArray());

        decisionDfas = new DFA[atn.getNumberOfDecisions()];
        for (int i = 0; i < atn.getNumberOfDecisions(); i++) {
            decisionDfas[i] = new DFA(atn.getDecisionState(i), i);
        }
    }

    private static String[] buildRuleNames() {
        return new String[]{
                "String", "Escaped", "Unicode", "HexDigit", "SafeCodePoint",
                "IdentifierNonDigit", "Literal", "Number", "Digit", "Punctuation",
                "Identifier", "Whitespace", "LineComment", "BlockComment"
        };
    }

    private static String[] buildLiteralNames() {
        return new String[]{
        };
    }

    private static String[] buildSymbolicNames() {
        return new String[]{
                null, "String", "Literal", "Punctuation", "Identifier", "Whitespace",
                "LineComment", "BlockComment"
        };
    }

    /**
     * @deprecated Use {@link #vocabulary} instead.
     */
    @Deprecated
    public String[] getTokenNames() {
        return tokenNames;
    }

    @Override
    public Vocabulary getVocabulary() {
        return vocabulary;
    }


    public JsonLexer(CharStream input) {
        super(input);
        _interp = new LexerATNSimulator(this, atn, decisionDfas, predictionContextCache);
    }

    @Override
    public String getGrammarFileName() {
        return "JsonLexer.g4";
    }

    @Override
    public String[] getRuleNames() {
        return ruleNames;
    }

    @Override
    public String getSerializedATN() {
        return "";
    }

    @Override
    public String[] getChannelNames() {
        return channelNames;
    }

    @Override
    public String[] getModeNames() {
        return modeNames;
    }

    @Override
    public ATN getATN() {
        return atn;
    }

}
