/*
 * V, for VlangTokenMapper, which SyntaxHighlighter registers for *.vlang. Token types are numbered as
 * VlangTokenMapper maps them: # directives, @[attributes] and $if-style compile-time words are pragma
 * kinds; '...' and "..." strings have their own modes with $name and ${...} interpolation, the code
 * inside ${...} being lexed as ordinary code with braces counted. The Reserved types are declared only
 * to keep that numbering and are never produced.
 */
lexer grammar VlangLexer;

tokens { Pragma, SingleQuoteStart, DoubleQuoteStart, RawString, RuneLiteral, Reserved6, Literal, Punctuation, Type,
	Keyword, Attribute, Identifier, Whitespace, LineCommentStart, BlockCommentStart, Reserved16, CommentContent,
	BlockCommentEnd, SingleQuoteEnd, SingleQuoteContent, SingleQuoteInterpolation, SingleQuoteEscape,
	SingleQuoteInvalid, Reserved24, Reserved25, Reserved26, Reserved27, Reserved28, Reserved29, Reserved30,
	DoubleQuoteEnd, DoubleQuoteContent, DoubleQuoteInterpolation, Reserved34, Reserved35, DoubleQuoteEscape,
	DoubleQuoteInvalid, CompileTimeKeyword }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its string. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode == SINGLE) setType(SingleQuoteInterpolation);
			else if (_mode == DOUBLE) setType(DoubleQuoteInterpolation);
		}
	}
}

Pragma : '#' [a-z]+ ~[\r\n]*;

Attribute : '@[' ~[\]\r\n]* ']'? | {getCharPositionInLine() == 0}? '[' [a-z_] [a-z_0-9: ';]* ']';

CompileTimeKeyword : '$' ('if' | 'else' | 'for' | 'match' | 'embed_file' | 'tmpl' | 'env' | 'compile_error'
	| 'compile_warn');

SingleQuoteStart : 'c'? '\'' -> pushMode(SINGLE);

DoubleQuoteStart : 'c'? '"' -> pushMode(DOUBLE);

RawString : 'r\'' ~['\r\n]* '\''? | 'r"' ~["\r\n]* '"'?;

RuneLiteral : '`' ('\\' . | ~[`\\\r\n])* '`'?;

Literal : '0' [xXoObB] [0-9a-fA-F_]+ | [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [+-]? [0-9_]+)? | 'true' | 'false' | 'none';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]@#$] | '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Type : 'bool' | 'string' | 'i8' | 'i16' | 'int' | 'i64' | 'isize' | 'u8' | 'u16' | 'u32' | 'u64' | 'usize' | 'f32'
	| 'f64' | 'rune' | 'voidptr' | 'byteptr' | 'charptr' | 'byte' | 'char' | 'thread' | 'chan' | 'map' | 'any';

Keyword : 'as' | 'asm' | 'assert' | 'atomic' | 'break' | 'const' | 'continue' | 'defer' | 'else' | 'enum'
	| 'fn' | 'for' | 'go' | 'goto' | 'if' | 'import' | 'in' | 'interface' | 'is' | 'isreftype' | 'lock' | 'match'
	| 'module' | 'mut' | 'nil' | 'or' | 'pub' | 'return' | 'rlock' | 'select' | 'shared' | 'sizeof' | 'spawn'
	| 'static' | 'struct' | 'type' | 'typeof' | 'union' | 'unsafe' | 'volatile' | '__global' | '__offsetof';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineCommentStart : '//' -> pushMode(LINE_COMMENT);

BlockCommentStart : '/*' -> pushMode(BLOCK_COMMENT);

Other : . -> type(Punctuation);

mode LINE_COMMENT;

LineCommentContent : ~[\r\n]+ -> type(CommentContent), popMode;

LineCommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode BLOCK_COMMENT;

BlockCommentEnd : '*'* '*/' -> popMode;

BlockCommentContent : ((~'*' | '*'+ ~[*/])+ | '*'+) -> type(CommentContent);

mode SINGLE;

SingleQuoteEnd : '\'' -> popMode;

SingleQuoteReference : '$' [\p{L}_] [\p{L}\p{N}_]* ('.' [\p{L}_] [\p{L}\p{N}_]*)* -> type(SingleQuoteInterpolation);

SingleQuoteExpressionStart : [$] [{] -> type(SingleQuoteInterpolation), pushMode(DEFAULT_MODE);

SingleQuoteEscape : '\\' .?;

SingleQuoteContent : ~['$\\]+ | '$';

mode DOUBLE;

DoubleQuoteEnd : '"' -> popMode;

DoubleQuoteReference : '$' [\p{L}_] [\p{L}\p{N}_]* ('.' [\p{L}_] [\p{L}\p{N}_]*)* -> type(DoubleQuoteInterpolation);

DoubleQuoteExpressionStart : [$] [{] -> type(DoubleQuoteInterpolation), pushMode(DEFAULT_MODE);

DoubleQuoteEscape : '\\' .?;

DoubleQuoteContent : ~["$\\]+ | '$';
