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

public class TokenLexer extends Lexer {
	
	public static String[] channelNames = { "DEFAULT_TOKEN_CHANNEL", "HIDDEN" };

	public static String[] modeNames = { "DEFAULT_MODE" };
	
	public TokenLexer(CharStream stream) {
		super(stream);
		_interp = new LexerATNSimulator(this, atn, decisionDfas, sharedContextCache);
	}
	
	private static String[] buildRuleNames() {
		return new String[] { "String", "StringChar1", "StringChar2", "EscapedChar", "EscapedCharHex", "Number",
				"DecimalNumber", "HexNumber", "IdentifierNonDigit", "Digit", "Punctuation", "Keyword", "Identifier",
				"Whitespace", "LineComment", "BlockComment", };
	}
	public static final String[] ruleNames = buildRuleNames();
	
	@Override
	public String getGrammarFileName() {
		return "";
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
	
	
	private static String[] buildLiteralNames() {
		return new String[] {};
	}

	private static final String[] literalNames = buildLiteralNames();

	private static String[] buildSymbolicNames() {
		return new String[] { null, "String", "Number", "Punctuation", "Keyword", "Identifier", "Whitespace",
				"LineComment", "BlockComment", };
	}
	
	private static final String[] symbolicNames = buildSymbolicNames();
	
	public static final Vocabulary VOCABULARY = new VocabularyImpl(literalNames, symbolicNames);
	
	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
		tokenNames = new String[symbolicNames.length];
		for (int i = 0; i < tokenNames.length; i++) {
			tokenNames[i] = VOCABULARY.getLiteralName(i);
			if (tokenNames[i] == null) {
				tokenNames[i] = VOCABULARY.getSymbolicName(i);
			}

			if (tokenNames[i] == null) {
				tokenNames[i] = "<INVALID>";
			}
		}
	}

	@Deprecated
	@Override
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override
	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}
	
	
	public static final ATN atn;
	
	static {
		RuntimeMetaData.checkVersion("4.13.1", "4.13.1");
	}
	
	protected static final DFA[] decisionDfas;
	protected static final PredictionContextCache sharedContextCache = new PredictionContextCache();

	
	static {
		atn = new ATNDeserializer().deserialize("".toCharArray());
		decisionDfas = new DFA[atn.getNumberOfDecisions()];
		for (int i = 0; i < atn.getNumberOfDecisions(); ++i) {
			decisionDfas[i] = new DFA(atn.getDecisionState(i), i);
		}
	}
}
