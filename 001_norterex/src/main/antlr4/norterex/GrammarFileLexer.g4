/*
 * ANTLR grammars, for CodeTokenizer, which SyntaxHighlighter registers for *.g4. Token types are
 * numbered as CodeTokenizer maps them: quoted literals and character sets are lexed in their own
 * modes, so that their escapes and invalid parts get their own token types; actions in braces are
 * lexed in their own mode too, with braces counted so that the closing one ends the action, and with
 * strings and comments inside the action kept whole, so that a brace in them ends nothing.
 */
lexer grammar GrammarFileLexer;

tokens { Literal, CharSet, Action, Punctuation, Keyword, Identifier, Whitespace, LineComment, BlockComment,
	LiteralText, LiteralEnd, LiteralEscape, LiteralInvalid, SetText, SetEnd, SetEscape, SetInvalid,
	ActionText, ActionBraceOpen, ActionBraceClose, ActionString, ActionChar, ActionWhitespace, ActionComment,
	ActionAttribute, ActionOther }

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? '*/';

Literal : '\'' -> pushMode(LITERAL);

CharSet : '[' -> pushMode(SET);

Action : '{' -> pushMode(ACTION);

Keyword : 'grammar' | 'lexer' | 'parser' | 'fragment' | 'import' | 'options' | 'tokens' | 'channels' | 'mode'
	| 'returns' | 'locals' | 'throws' | 'catch' | 'finally' | 'public' | 'private' | 'protected';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Punctuation : .;

fragment HexDigit : [0-9a-fA-F];

fragment UnicodeEscape : 'u' HexDigit HexDigit HexDigit HexDigit | 'u{' HexDigit+ '}';

mode LITERAL;

LiteralEnd : '\'' -> popMode;

LiteralEscape : '\\' ([btnfr"'\\] | UnicodeEscape);

LiteralInvalid : '\\' ~[\r\n]?;

LiteralNewline : [\r\n] -> type(LiteralInvalid), popMode;

LiteralText : ~['\\\r\n]+;

mode SET;

SetEnd : ']' -> popMode;

SetEscape : '\\' ([btnfr\]\\\-^] | UnicodeEscape | [pP] '{' ~[}\r\n]+ '}');

SetInvalid : '\\' ~[\r\n]?;

SetNewline : [\r\n] -> type(SetInvalid), popMode;

SetText : ~[\]\\\r\n]+;

mode ACTION;

ActionBraceOpen : '{' -> pushMode(ACTION);

ActionBraceClose : '}' -> popMode;

ActionString : '"' (~["\\\r\n] | '\\' ~[\r\n])* '"'?;

ActionChar : '\'' (~['\\\r\n] | '\\' ~[\r\n])* '\''?;

ActionWhitespace : [ \t\r\n\f]+;

ActionComment : '//' ~[\r\n]* | '/*' .*? '*/';

ActionAttribute : '$' [\p{L}_] [\p{L}\p{N}_]* ('.' [\p{L}_] [\p{L}\p{N}_]*)?;

ActionText : ~[{}"'/$ \t\r\n\f]+;

ActionOther : .;
