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

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class PropertiesLexer extends Lexer {
	static {
		RuntimeMetaData.checkVersion("4.13.1", "4.13.1");
	}

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static String[] channelNames = {
		"DEFAULT_TOKEN_CHANNEL", "HIDDEN"
	};

	public static String[] modeNames = {
		"DEFAULT_MODE", "ValueMode"
	};

	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeRuleNames() {
		return new String[] {
			"LineComment", "", "WrappedLine", "Newline", "Key", "KeyLetterStart", 
			"KeyLetter", "Escaped", "EscapedUnicode", "Equal", "Whitespace", "HexDigit", 
			"Value", "ValueLetterBegin", "ValueLetter", "ValueEnd", "ValueWhitespace"
		};
	}

	private static String[] makeLiteralNames() {
		return new String[] {
		};
	}
	private static final String[] literalNames = makeLiteralNames();

	private static String[] makeSymbolicNames() {
		return new String[] {
			null, "LineComment", "Newline", "Key", "Equal", "Whitespace", "HexDigit", 
			"Value", "ValueEnd", "ValueWhitespace"
		};
	}
	private static final String[] symbolicNames = makeSymbolicNames();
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

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override

	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}


	public PropertiesLexer(CharStream input) {
		super(input);
		_interp = new LexerATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@Override
	public String getGrammarFileName() { return "PropertiesLexer.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return ""; }

	@Override
	public String[] getChannelNames() { return channelNames; }

	@Override
	public String[] getModeNames() { return modeNames; }

	@Override
	public ATN getATN() { return _ATN; }

	public static final ATN _ATN =
		new ATNDeserializer().deserialize("".toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}
