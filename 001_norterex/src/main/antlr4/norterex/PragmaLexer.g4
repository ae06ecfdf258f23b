/*
 * Groovy and Gradle scripts, for PragmaMapper (*.groovy, *.gradle). Token types are numbered as
 * PragmaMapper maps them: a "#!" first line is the pragma, '...' strings are the first string kind and
 * "..." GStrings the second, with $name and ${...} as interpolations; the code inside ${...} is lexed as
 * ordinary code, with braces counted so that the closing one ends the interpolation. The Reserved types
 * are declared only to keep that numbering and are never produced.
 */
lexer grammar PragmaLexer;

tokens { String, GString, Literal, Reserved4, Identifier, Type, Keyword, Reserved8, Annotation, Whitespace,
	LineComment, BlockComment, Shebang, Punctuation, Interpolation, Newline, Brace }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its GString. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode == GSTRING || _mode == TRIPLE_GSTRING) setType(Interpolation);
		}
	}
}

Shebang : {getCharIndex() == 0}? '#!' ~[\r\n]*;

String : '\'\'\'' .*? ('\'\'\'' | EOF) | '\'' (~['\\\r\n] | '\\' .)* '\''?;

TripleGStringStart : ["] ["] ["] -> type(GString), pushMode(TRIPLE_GSTRING);

GStringStart : ["] -> type(GString), pushMode(GSTRING);

Literal : '0' [xXbB] [0-9a-fA-F_]+ [lLgGiI]? | ([0-9] [0-9_]* ('.' [0-9] [0-9_]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)?
	[lLgGiIdDfF]? | 'true' | 'false' | 'null';

Type : 'boolean' | 'byte' | 'char' | 'short' | 'int' | 'long' | 'float' | 'double' | 'void' | 'def' | 'var'
	| 'String' | 'Object' | 'Integer' | 'Long' | 'Boolean' | 'List' | 'Map' | 'Set' | 'Closure';

Keyword : 'abstract' | 'as' | 'assert' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'continue' | 'default'
	| 'do' | 'else' | 'enum' | 'extends' | 'final' | 'finally' | 'for' | 'goto' | 'if' | 'implements' | 'import'
	| 'in' | 'instanceof' | 'interface' | 'native' | 'new' | 'package' | 'private' | 'protected' | 'public'
	| 'return' | 'static' | 'strictfp' | 'super' | 'switch' | 'synchronized' | 'this' | 'throw' | 'throws'
	| 'trait' | 'transient' | 'try' | 'volatile' | 'while' | 'it';

Annotation : '@' [\p{L}_] [\p{L}\p{N}_]* ('.' [\p{L}_] [\p{L}\p{N}_]*)*;

Identifier : [\p{L}_$] [\p{L}\p{N}_$]*;

Whitespace : [ \t\f]+;

Newline : [\r\n]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]\\];

Brace : '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Other : . -> type(Punctuation);

mode GSTRING;

GStringEnd : ["] -> type(GString), popMode;

GStringExpressionStart : [$] [{] -> type(Interpolation), pushMode(DEFAULT_MODE);

GStringReference : '$' [\p{L}_] [\p{L}\p{N}_]* ('.' [\p{L}_] [\p{L}\p{N}_]*)* -> type(Interpolation);

GStringContent : (~["\\$\r\n] | '\\' .?)+ -> type(GString);

GStringDollar : [$] -> type(GString);

GStringNewline : [\r\n] -> type(Newline), popMode;

mode TRIPLE_GSTRING;

TripleGStringEnd : ["] ["] ["] -> type(GString), popMode;

TripleGStringExpressionStart : [$] [{] -> type(Interpolation), pushMode(DEFAULT_MODE);

TripleGStringReference : '$' [\p{L}_] [\p{L}\p{N}_]* ('.' [\p{L}_] [\p{L}\p{N}_]*)* -> type(Interpolation);

TripleGStringContent : (~["\\$] | '\\' .?)+ -> type(GString);

TripleGStringOther : [$"] -> type(GString);
