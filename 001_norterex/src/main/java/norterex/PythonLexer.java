package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.RuntimeMetaData;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.atn.LexerATNSimulator;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import org.antlr.v4.runtime.dfa.DFA;

public class PythonLexer extends Lexer {

    static {
        RuntimeMetaData.checkVersion("4.13.1", "4.13.1");
    }

    protected static final DFA[] decisionToDFA;
    protected static final PredictionContextCache sharedContextCache = new PredictionContextCache();

    public static String[] channelNames = {"DEFAULT_TOKEN_CHANNEL", "HIDDEN"};

    public static String[] modeNames = {"DEFAULT_MODE"};

    public static final String[] ruleNames = buildRuleNames();

    private static final String[] literalNames = buildLiteralNames();

    private static final String[] symbolicNames = buildSymbolicNames();

    public static final Vocabulary vocabulary = new VocabularyImpl(literalNames, symbolicNames);


    @Deprecated
    public static final String[] tokenNames;

    static {
        tokenNames = new String[symbolicNames.length];

        for (int i = 0; i < tokenNames.length; ++i) {
            tokenNames[i] = vocabulary.getLiteralName(i);

            if (tokenNames[i] == null) {
                tokenNames[i] = vocabulary.getSymbolicName(i);
            }

            if (tokenNames[i] == null) {
                tokenNames[i] = "<INVALID>";
            }
        }
    }


    public static final ATN atn = new ATNDeserializer().deserialize("".toCharArray());
    static {
        decisionToDFA = new DFA[atn.getNumberOfDecisions()];
        for (int i = 0; i < atn.getNumberOfDecisions(); i++) {
            decisionToDFA[i] = new DFA(atn.getDecisionState(i), i);
        }
    }
    private static String[] buildRuleNames() {
        return new String[] {  "Pragma", "LineComment", "BlockComment", "String", "StringChar1", "StringChar2", "StringChar3", "EscapedChar", "Literal", "DecimalNumber", "IntNumber", "FloatNumber", "HexNumber", "OctalNumber", "BinaryNumber", "IdentifierNonDigit", "Digit", "Punctuation", "Type", "Keyword", "Identifier", "LeadingWhitespace", "Whitespace", "" };
    }
    private static String[] buildLiteralNames() {
        return new String[]{};
    }
    private static String[] buildSymbolicNames() {
        return new String[]{ null, "Pragma", "LineComment", "BlockComment", "String", "Literal", "Punctuation", "Type", "Keyword", "Identifier", "LeadingWhitespace", "Whitespace" };
    }

    @Deprecated
    public String[] getTokenNames() {
        return tokenNames;
    }

    public Vocabulary getVocabulary() {
        return vocabulary;
    }




    public PythonLexer(CharStream input) {
        super(input);
        _interp = new LexerATNSimulator(this, atn, decisionToDFA, sharedContextCache);
    }

    @Override
    public String getGrammarFileName() {
        return "PythonLexer.g4";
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

    public boolean sempred(RuleContext _localctx, int ruleIndex, int predIndex) {
        switch (ruleIndex) {
            case 21:
                return isStartOfLine_sempred(_localctx, predIndex);
        }
        return true;
    }
    private boolean isStartOfLine_sempred(RuleContext _localctx, int predIndex) {
        switch (predIndex) {
            case 0:
                return this.getCharPositionInLine() == 0;
        }
        return true;
    }

}
