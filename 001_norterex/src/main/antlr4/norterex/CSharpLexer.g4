/*
 * C#, for CSharpMapper (*.cs). Token types are numbered as CSharpMapper maps them: preprocessor lines
 * are the pragma kind; interpolated strings ($"..." and $@"...") have their own modes, and the code
 * inside {...} is lexed as ordinary code, with braces counted so that the closing one ends the
 * interpolation. The Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar CSharpLexer;

tokens { Preprocessor, String, VerbatimString, CharLiteral, RawString, InterpolatedStringStart,
	InterpolatedVerbatimStart, Reserved8, Reserved9, Literal, Reserved11, Punctuation, Type, Reserved14, Keyword,
	Reserved16, Identifier, Whitespace, Reserved19, Comment, Reserved21, InterpolatedContent, InterpolatedEnd,
	InterpolatedEscape, InterpolatedVerbatimContent, InterpolatedVerbatimEscape, InterpolatedVerbatimEnd,
	Reserved28, InterpolationStart, Reserved30, Reserved31, Reserved32, VerbatimInterpolationStart, Reserved34,
	Reserved35, InterpolationEnd, Reserved37, Reserved38, Reserved39, Reserved40, Reserved41, Reserved42,
	Reserved43, Reserved44, Reserved45, Reserved46, Reserved47, Reserved48, Reserved49 }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its string. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode != DEFAULT_MODE) setType(InterpolationEnd);
		}
	}
}

Preprocessor : '#' [ \t]* [a-z]+ ~[\r\n]*;

String : '"' (~["\\\r\n] | '\\' .)* '"'?;

VerbatimString : '@"' (~'"' | '""')* '"'?;

CharLiteral : '\'' (~['\\\r\n] | '\\' ('u' [0-9a-fA-F]+ | 'x' [0-9a-fA-F]+ | .))* '\''?;

RawString : '"""' .*? ('"""' '"'* | EOF);

InterpolatedStringStart : '$"' -> pushMode(INTERPOLATED);

InterpolatedVerbatimStart : ('$@"' | '@$"') -> pushMode(INTERPOLATED_VERBATIM);

Literal : '0' [xXbB] [0-9a-fA-F_]+ [uUlL]* | ([0-9] [0-9_]* ('.' [0-9] [0-9_]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)?
	[uUlLfFdDmM]* | 'true' | 'false' | 'null';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]@$] | '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Type : 'bool' | 'byte' | 'sbyte' | 'char' | 'decimal' | 'double' | 'float' | 'int' | 'uint' | 'long' | 'ulong'
	| 'short' | 'ushort' | 'object' | 'string' | 'void' | 'dynamic' | 'nint' | 'nuint' | 'var';

Keyword : 'abstract' | 'as' | 'base' | 'break' | 'case' | 'catch' | 'checked' | 'class' | 'const' | 'continue'
	| 'default' | 'delegate' | 'do' | 'else' | 'enum' | 'event' | 'explicit' | 'extern' | 'finally' | 'fixed'
	| 'for' | 'foreach' | 'goto' | 'if' | 'implicit' | 'in' | 'interface' | 'internal' | 'is' | 'lock'
	| 'namespace' | 'new' | 'operator' | 'out' | 'override' | 'params' | 'private' | 'protected' | 'public'
	| 'readonly' | 'record' | 'ref' | 'return' | 'sealed' | 'sizeof' | 'stackalloc' | 'static' | 'struct'
	| 'switch' | 'this' | 'throw' | 'try' | 'typeof' | 'unchecked' | 'unsafe' | 'using' | 'virtual' | 'volatile'
	| 'while' | 'async' | 'await' | 'get' | 'set' | 'init' | 'value' | 'yield' | 'partial' | 'where' | 'when'
	| 'nameof' | 'global' | 'required' | 'with' | 'and' | 'or' | 'not';

Identifier : '@'? [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

Comment : '//' ~[\r\n]* | '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);

mode INTERPOLATED;

InterpolatedEnd : '"' -> popMode;

InterpolatedEscape : '\\' ~[\r\n]? | '{{' | '}}';

InterpolationStart : '{' -> pushMode(DEFAULT_MODE);

InterpolatedContent : ~["\\{}\r\n]+ | '}';

InterpolatedNewline : ('\r'? '\n' | '\r') -> type(Whitespace), popMode;

mode INTERPOLATED_VERBATIM;

InterpolatedVerbatimEnd : '"' -> popMode;

InterpolatedVerbatimEscape : '""' | '{{' | '}}';

VerbatimInterpolationStart : '{' -> pushMode(DEFAULT_MODE);

InterpolatedVerbatimContent : ~["{}]+ | '}';
