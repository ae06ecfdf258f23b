/*
 * Kotlin, for KotlinTokenMaker (*.kt, *.kts). Token types are numbered as KotlinTokenMaker maps
 * them. Strings and comments are split into delimiters, content, escapes and templates ($name, ${...});
 * the code inside ${...} is lexed as ordinary code, with braces counted so that the closing one ends
 * the template. [links] in comments are links. The Reserved types are declared only to keep that
 * numbering and are never produced.
 */
lexer grammar KotlinLexer;

tokens { StringStart, RawStringStart, CharLiteral, Reserved4, Literal, Punctuation, Identifier, Type, Keyword,
	Reserved10, Annotation, Link, QuotedIdentifier, Whitespace, LineCommentStart, BlockCommentStart,
	DocCommentStart, LineCommentContent, BlockCommentEnd, BlockCommentContent, StringContent, StringReference,
	StringExpressionStart, StringEscape, StringInvalid, StringEnd, RawStringReference, RawStringExpressionStart,
	RawStringContent, RawStringEnd, Reserved31, Reserved32, StringExpressionEnd }

@members {
	/** Ends a block; a brace that closes a string template returns to its string. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode == STRING || _mode == RAW_STRING) setType(StringExpressionEnd);
		}
	}
}

RawStringStart : '"""' -> pushMode(RAW_STRING);

StringStart : '"' -> pushMode(STRING);

CharLiteral : '\'' (~['\\\r\n] | '\\' ('u' [0-9a-fA-F]+ | .))* '\''?;

Literal : '0' [xXbB] [0-9a-fA-F_]+ [uU]? 'L'? | ([0-9] [0-9_]* ('.' [0-9_]+)? | '.' [0-9] [0-9_]*) ([eE] [+-]? [0-9_]+)?
	[fFL]? | [0-9] [0-9_]* [uU] 'L'? | 'true' | 'false' | 'null';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]] | '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Type : 'Any' | 'Unit' | 'Nothing' | 'Boolean' | 'Byte' | 'Short' | 'Int' | 'Long' | 'Float' | 'Double' | 'Char'
	| 'String' | 'Array' | 'List' | 'MutableList' | 'Map' | 'MutableMap' | 'Set' | 'MutableSet' | 'UInt'
	| 'ULong' | 'UByte' | 'UShort';

Keyword : 'as' | 'break' | 'class' | 'continue' | 'do' | 'else' | 'for' | 'fun' | 'if' | 'in' | 'interface' | 'is'
	| 'object' | 'package' | 'return' | 'super' | 'this' | 'throw' | 'try' | 'typealias' | 'typeof' | 'val'
	| 'var' | 'when' | 'while' | 'by' | 'catch' | 'constructor' | 'delegate' | 'dynamic' | 'field' | 'file'
	| 'finally' | 'get' | 'import' | 'init' | 'param' | 'property' | 'receiver' | 'set' | 'setparam' | 'where'
	| 'actual' | 'abstract' | 'annotation' | 'companion' | 'const' | 'crossinline' | 'data' | 'enum' | 'expect'
	| 'external' | 'final' | 'infix' | 'inline' | 'inner' | 'internal' | 'lateinit' | 'noinline' | 'open'
	| 'operator' | 'out' | 'override' | 'private' | 'protected' | 'public' | 'reified' | 'sealed' | 'suspend'
	| 'tailrec' | 'vararg' | 'value' | 'it';

Annotation : '@' [\p{L}_] [\p{L}\p{N}_]* (':' [\p{L}_] [\p{L}\p{N}_]*)? ('.' [\p{L}_] [\p{L}\p{N}_]*)*;

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

QuotedIdentifier : '`' ~[`\r\n]* '`'?;

Whitespace : [ \t\r\n\f]+;

LineCommentStart : '//' -> pushMode(LINE_COMMENT);

BlockCommentStart : '/*' -> pushMode(BLOCK_COMMENT);

DocCommentStart : '/**' {_input.LA(1) != '/'}? -> pushMode(BLOCK_COMMENT);

Other : . -> type(Punctuation);

mode LINE_COMMENT;

LineCommentContent : ~[\r\n]+ -> popMode;

LineCommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode BLOCK_COMMENT;

BlockCommentEnd : '*'* '*/' -> popMode;

Link : '[' ~[\]\r\n*]+ ']';

BlockCommentContent : (~[*[] | '*'+ ~[*/[])+ | '*'+ | '[';

mode STRING;

StringEnd : '"' -> popMode;

StringEscape : '\\' ('u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] | ~[\r\n])?;

StringReference : '$' [\p{L}_] [\p{L}\p{N}_]*;

StringExpressionStart : '${' -> pushMode(DEFAULT_MODE);

StringContent : ~["\\$\r\n]+ | '$';

StringInvalid : ('\r'? '\n' | '\r') -> popMode;

mode RAW_STRING;

RawStringEnd : '"""' '"'* -> popMode;

RawStringReference : '$' [\p{L}_] [\p{L}\p{N}_]*;

RawStringExpressionStart : '${' -> pushMode(DEFAULT_MODE);

RawStringContent : ~["$]+ | '"' | '$';
