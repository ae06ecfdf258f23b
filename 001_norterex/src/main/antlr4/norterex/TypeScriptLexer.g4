/*
 * JavaScript and TypeScript, for TypeScriptTokenMaker (*.js, *.ts, *.tsx). Token types are numbered as
 * TypeScriptTokenMaker maps them. Template literals are lexed in their own mode; the code inside ${...}
 * is lexed as ordinary code, with braces counted so that the closing one ends the interpolation. The
 * Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar TypeScriptLexer;

tokens { String, TemplateStart, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment,
	BlockComment, InterpolationStart, InterpolationEnd, PrivateIdentifier, Reserved14, TemplateContent,
	TemplateEnd, Reserved17, Reserved18, Reserved19, Reserved20, Reserved21, Reserved22, Reserved23 }

@members {
	/** Ends a block; a brace that closes an interpolation returns to its template literal. */
	private void closeBrace() {
		if (!_modeStack.isEmpty()) {
			popMode();
			if (_mode == TEMPLATE) setType(InterpolationEnd);
		}
	}
}

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' (~['\\\r\n] | '\\' .)* '\''?;

TemplateStart : '`' -> pushMode(TEMPLATE);

Literal : '0' [xXoObB] [0-9a-fA-F_]+ 'n'? | ([0-9] [0-9_]* ('.' [0-9_]*)? | '.' [0-9] [0-9_]*) ([eE] [+-]? [0-9_]+)? 'n'?
	| 'true' | 'false' | 'null' | 'undefined' | 'NaN' | 'Infinity';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]] | '{' { pushMode(DEFAULT_MODE); } | '}' { closeBrace(); };

Type : 'string' | 'number' | 'boolean' | 'any' | 'unknown' | 'never' | 'void' | 'object' | 'symbol' | 'bigint';

Keyword : 'abstract' | 'as' | 'async' | 'await' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'constructor'
	| 'continue' | 'debugger' | 'declare' | 'default' | 'delete' | 'do' | 'else' | 'enum' | 'export' | 'extends'
	| 'finally' | 'for' | 'from' | 'function' | 'get' | 'if' | 'implements' | 'import' | 'in' | 'instanceof'
	| 'interface' | 'keyof' | 'let' | 'namespace' | 'new' | 'of' | 'private' | 'protected' | 'public'
	| 'readonly' | 'return' | 'set' | 'static' | 'super' | 'switch' | 'this' | 'throw' | 'try' | 'type'
	| 'typeof' | 'var' | 'while' | 'with' | 'yield';

Identifier : [\p{L}_$] [\p{L}\p{N}_$]*;

PrivateIdentifier : '#' [\p{L}_$] [\p{L}\p{N}_$]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);

mode TEMPLATE;

TemplateEnd : '`' -> popMode;

InterpolationStart : '${' -> pushMode(DEFAULT_MODE);

TemplateContent : (~[`\\$] | '\\' .?)+ | '$';
