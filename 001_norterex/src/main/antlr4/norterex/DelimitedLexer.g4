/*
 * Dart, for DelimitedMapper (*.dart). Token types are numbered as DelimitedMapper maps them. Each of the
 * four quoted string forms (', ", ''', """) has its own mode and types for end, content, $name,
 * ${ and escapes; the code inside ${...} is lexed as ordinary code, with braces counted so that the
 * closing one ends the interpolation. Raw strings (r'...') are single tokens. The Reserved types are
 * declared only to keep that numbering and are never produced.
 */
lexer grammar DelimitedLexer;

tokens { SingleQuoteStart, DoubleQuoteStart, TripleSingleQuoteStart, TripleDoubleQuoteStart, RawString, Literal,
	Punctuation, Type, Keyword, Annotation, Identifier, Whitespace, LineCommentStart, BlockCommentStart,
	DocCommentStart, LineCommentContent, BlockCommentEnd, BlockCommentContent,
	SingleQuoteEnd, SingleQuoteContent, SingleQuoteReference, SingleQuoteExpressionStart, SingleQuoteEscape,
	SingleQuoteInvalid,
	DoubleQuoteEnd, DoubleQuoteContent, DoubleQuoteReference, DoubleQuoteExpressionStart, DoubleQuoteEscape,
	DoubleQuoteInvalid,
	TripleSingleQuoteEnd, TripleSingleQuoteContent, TripleSingleQuoteReference, TripleSingleQuoteExpressionStart,
	TripleSingleQuoteEscape, Reserved36,
	TripleDoubleQuoteEnd, TripleDoubleQuoteContent, TripleDoubleQuoteReference, TripleDoubleQuoteExpressionStart,
	TripleDoubleQuoteEscape, Reserved42, Reserved43, Reserved44, ExpressionEnd }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its string. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode != DEFAULT_MODE) setType(ExpressionEnd);
		}
	}
}

TripleSingleQuoteStart : '\'\'\'' -> pushMode(TRIPLE_SINGLE);

TripleDoubleQuoteStart : '"""' -> pushMode(TRIPLE_DOUBLE);

SingleQuoteStart : '\'' -> pushMode(SINGLE);

DoubleQuoteStart : '"' -> pushMode(DOUBLE);

RawString : 'r\'\'\'' .*? ('\'\'\'' | EOF) | 'r"""' .*? ('"""' | EOF) | 'r\'' ~['\r\n]* '\''? | 'r"' ~["\r\n]* '"'?;

Literal : '0' [xX] [0-9a-fA-F]+ | ([0-9]+ ('.' [0-9]+)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)? | 'true' | 'false' | 'null';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]#] | '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Type : 'void' | 'bool' | 'int' | 'double' | 'num' | 'String' | 'List' | 'Map' | 'Set' | 'Iterable' | 'Object'
	| 'dynamic' | 'Future' | 'Stream' | 'Function' | 'Never' | 'Null' | 'Record' | 'Symbol' | 'Type';

Keyword : 'abstract' | 'as' | 'assert' | 'async' | 'await' | 'base' | 'break' | 'case' | 'catch' | 'class' | 'const'
	| 'continue' | 'covariant' | 'default' | 'deferred' | 'do' | 'else' | 'enum' | 'export' | 'extends'
	| 'extension' | 'external' | 'factory' | 'final' | 'finally' | 'for' | 'get' | 'hide' | 'if' | 'implements'
	| 'import' | 'in' | 'interface' | 'is' | 'late' | 'library' | 'mixin' | 'new' | 'of' | 'on' | 'operator'
	| 'part' | 'required' | 'rethrow' | 'return' | 'sealed' | 'set' | 'show' | 'static' | 'super' | 'switch'
	| 'sync' | 'this' | 'throw' | 'try' | 'typedef' | 'var' | 'when' | 'while' | 'with' | 'yield';

Annotation : '@' [\p{L}_$] [\p{L}\p{N}_$]* ('.' [\p{L}_$] [\p{L}\p{N}_$]*)*;

Identifier : [\p{L}_$] [\p{L}\p{N}_$]*;

Whitespace : [ \t\r\n\f]+;

LineCommentStart : '//' '/'? -> pushMode(LINE_COMMENT);

BlockCommentStart : '/*' -> pushMode(BLOCK_COMMENT);

DocCommentStart : '/**' {_input.LA(1) != '/'}? -> pushMode(BLOCK_COMMENT);

Other : . -> type(Punctuation);

mode LINE_COMMENT;

LineCommentContent : ~[\r\n]+ -> popMode;

LineCommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode BLOCK_COMMENT;

BlockCommentEnd : '*'* '*/' -> popMode;

BlockCommentContent : (~'*' | '*'+ ~[*/])+ | '*'+;

mode SINGLE;

SingleQuoteEnd : '\'' -> popMode;

SingleQuoteReference : '$' [\p{L}_] [\p{L}\p{N}_]*;

SingleQuoteExpressionStart : '${' -> pushMode(DEFAULT_MODE);

SingleQuoteEscape : '\\' ~[\r\n]?;

SingleQuoteContent : ~['$\\\r\n]+ | '$';

SingleQuoteInvalid : ('\r'? '\n' | '\r') -> popMode;

mode DOUBLE;

DoubleQuoteEnd : '"' -> popMode;

DoubleQuoteReference : '$' [\p{L}_] [\p{L}\p{N}_]*;

DoubleQuoteExpressionStart : '${' -> pushMode(DEFAULT_MODE);

DoubleQuoteEscape : '\\' ~[\r\n]?;

DoubleQuoteContent : ~["$\\\r\n]+ | '$';

DoubleQuoteInvalid : ('\r'? '\n' | '\r') -> popMode;

mode TRIPLE_SINGLE;

TripleSingleQuoteEnd : '\'\'\'' -> popMode;

TripleSingleQuoteReference : '$' [\p{L}_] [\p{L}\p{N}_]*;

TripleSingleQuoteExpressionStart : '${' -> pushMode(DEFAULT_MODE);

TripleSingleQuoteEscape : '\\' .?;

TripleSingleQuoteContent : ~['$\\]+ | [$'];

mode TRIPLE_DOUBLE;

TripleDoubleQuoteEnd : '"""' -> popMode;

TripleDoubleQuoteReference : '$' [\p{L}_] [\p{L}\p{N}_]*;

TripleDoubleQuoteExpressionStart : '${' -> pushMode(DEFAULT_MODE);

TripleDoubleQuoteEscape : '\\' .?;

TripleDoubleQuoteContent : ~["$\\]+ | [$"];
