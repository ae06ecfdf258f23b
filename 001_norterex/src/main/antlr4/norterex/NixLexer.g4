/*
 * Nix, for NixTokenMaker (*.nix). Token types are numbered as NixTokenMaker maps them.
 * Strings ("..." and ''...'') and comments are split into delimiters, content, escapes and
 * interpolations; the code inside ${...} is lexed as ordinary code, with braces counted so that the
 * closing one ends the interpolation. Reserved11 is declared only to keep that numbering.
 */
lexer grammar NixLexer;

tokens { StringStart, IndentedStringStart, Literal, Punctuation, Keyword, Identifier, Whitespace,
	LineCommentStart, BlockCommentStart, Invalid, Reserved11, LineCommentContent, BlockCommentEnd,
	BlockCommentContent, StringEnd, StringEscape, StringInterpolationStart, StringContent, IndentedStringEnd,
	IndentedInterpolationStart, IndentedStringEscape, IndentedStringContent, InterpolationEnd }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its string. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode == STRING || _mode == INDENTED_STRING) setType(InterpolationEnd);
		}
	}
}

StringStart : '"' -> pushMode(STRING);

IndentedStringStart : '\'\'' -> pushMode(INDENTED_STRING);

Literal : [0-9]+ ('.' [0-9]*)? ([eE] [+-]? [0-9]+)? | 'true' | 'false' | 'null'
	| [a-zA-Z0-9._\-+~]* ('/' [a-zA-Z0-9._\-+]+)+ '/'? | '<' [a-zA-Z0-9._\-+/]+ '>'
	| [a-zA-Z] [a-zA-Z0-9+\-.]* '://' [a-zA-Z0-9%/?:@&=+$,\-_.!~*']+;

Punctuation : [+\-*/<>=!?:;,.()[\]@&|] | '${' { pushMode(DEFAULT_MODE); } | '{' { pushMode(DEFAULT_MODE); }
	| '}' { closeBrace(); };

Keyword : 'assert' | 'else' | 'if' | 'in' | 'inherit' | 'let' | 'or' | 'rec' | 'then' | 'with' | 'import'
	| 'builtins' | 'throw' | 'abort';

Identifier : [\p{L}_] [\p{L}\p{N}_'\-]*;

Whitespace : [ \t\r\n\f]+;

LineCommentStart : '#' -> pushMode(LINE_COMMENT);

BlockCommentStart : '/*' -> pushMode(BLOCK_COMMENT);

Other : . -> type(Invalid);

mode LINE_COMMENT;

LineCommentContent : ~[\r\n]+ -> popMode;

LineCommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode BLOCK_COMMENT;

BlockCommentEnd : '*'* '*/' -> popMode;

BlockCommentContent : (~'*' | '*'+ ~[*/])+ | '*'+;

mode STRING;

StringEnd : '"' -> popMode;

StringEscape : '\\' .?;

StringInterpolationStart : '${' -> pushMode(DEFAULT_MODE);

StringContent : ~["\\$]+ | '$';

mode INDENTED_STRING;

IndentedStringEnd : '\'\'' -> popMode;

IndentedStringEscape : '\'\'' ('$' | '\'' | '\\' .?);

IndentedInterpolationStart : '${' -> pushMode(DEFAULT_MODE);

IndentedStringContent : ~['$]+ | '\'' | '$';
