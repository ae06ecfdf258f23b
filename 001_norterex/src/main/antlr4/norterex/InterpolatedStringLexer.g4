/*
 * Crystal, for InterpolatedStringMapper (*.cr). Token types are numbered as InterpolatedStringMapper
 * maps them. Double-quoted strings are lexed in their own mode; the code inside #{...} is lexed as
 * ordinary code, with braces counted so that the closing one ends the interpolation.
 */
lexer grammar InterpolatedStringLexer;

tokens { Whitespace, Comment, String, Literal, Punctuation, Keyword, Identifier, Interpolation, Newline }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its string. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode == STRING) setType(Interpolation);
		}
	}
}

Whitespace : [ \t\f]+;

Newline : [\r\n]+;

Comment : '#' ~[\r\n]*;

StringStart : ["] -> type(String), pushMode(STRING);

Literal : '0' [xXoObB] [0-9a-fA-F_]+ ([iu] [0-9]+)? | [0-9] [0-9_]* ('.' [0-9] [0-9_]*)? ([eE] [+-]? [0-9]+)? ([iuf] [0-9]+)?
	| ':' [\p{L}_] [\p{L}\p{N}_]* [?!=]? | '\'' (~['\\\r\n] | '\\' ('u' [0-9a-fA-F]+ | .)) '\'' | 'true' | 'false'
	| 'nil';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]\\@$] | '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Keyword : 'abstract' | 'alias' | 'as' | 'asm' | 'begin' | 'break' | 'case' | 'class' | 'def' | 'do' | 'else'
	| 'elsif' | 'end' | 'ensure' | 'enum' | 'extend' | 'for' | 'fun' | 'if' | 'in' | 'include' | 'instance_sizeof'
	| 'is_a?' | 'lib' | 'macro' | 'module' | 'next' | 'of' | 'out' | 'pointerof' | 'private' | 'protected'
	| 'require' | 'rescue' | 'responds_to?' | 'return' | 'select' | 'self' | 'sizeof' | 'struct' | 'super' | 'then'
	| 'type' | 'typeof' | 'uninitialized' | 'union' | 'unless' | 'until' | 'when' | 'while' | 'with' | 'yield';

Identifier : ('@' '@'? | '$')? [\p{L}_] [\p{L}\p{N}_]* [?!]?;

Other : . -> type(Punctuation);

mode STRING;

StringEnd : ["] -> type(String), popMode;

InterpolationStart : [#] [{] -> type(Interpolation), pushMode(DEFAULT_MODE);

StringContent : (~["\\#] | '\\' .?)+ -> type(String);

StringHash : [#] -> type(String);
