/*
 * Nim, for NimTokenMaker (*.nim). Token types are numbered as NimTokenMaker maps them:
 * pragmas are {. ... .}, and the indentation at a line start is the whitespace that matters.
 */
lexer grammar NimLexer;

tokens { String, Pragma, Literal, Punctuation, Type, Keyword, Identifier, LeadingWhitespace, Whitespace,
	LineComment, BlockComment }

String : [rR]? '"""' .*? ('"""' | EOF) | [rR] '"' ~["\r\n]* '"'? | '"' (~["\\\r\n] | '\\' .)* '"'?
	| '\'' (~['\\\r\n] | '\\' .)* '\''?;

Pragma : '{.' .*? ('.}' | '}' | EOF);

Literal : '0' [xXoObB] [0-9a-fA-F_]+ ('\'' [a-zA-Z0-9]+)? | [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [+-]? [0-9]+)?
	('\'' [a-zA-Z0-9]+)? | 'true' | 'false' | 'nil';

Punctuation : [+\-*/%&|^<>=!~?@$:;,.()[\]{}\\];

Type : 'int' | 'int8' | 'int16' | 'int32' | 'int64' | 'uint' | 'uint8' | 'uint16' | 'uint32' | 'uint64' | 'float'
	| 'float32' | 'float64' | 'bool' | 'char' | 'string' | 'cstring' | 'pointer' | 'seq' | 'array' | 'openArray'
	| 'set' | 'tuple' | 'auto' | 'void' | 'untyped' | 'typed' | 'byte' | 'Natural' | 'Positive' | 'varargs';

Keyword : 'addr' | 'and' | 'as' | 'asm' | 'bind' | 'block' | 'break' | 'case' | 'cast' | 'concept' | 'const'
	| 'continue' | 'converter' | 'defer' | 'discard' | 'distinct' | 'div' | 'do' | 'elif' | 'else' | 'end' | 'enum'
	| 'except' | 'export' | 'finally' | 'for' | 'from' | 'func' | 'if' | 'import' | 'in' | 'include'
	| 'interface' | 'is' | 'isnot' | 'iterator' | 'let' | 'macro' | 'method' | 'mixin' | 'mod' | 'not'
	| 'notin' | 'object' | 'of' | 'or' | 'out' | 'proc' | 'ptr' | 'raise' | 'ref' | 'return' | 'shl' | 'shr'
	| 'static' | 'template' | 'try' | 'type' | 'using' | 'var' | 'when' | 'while' | 'xor' | 'yield';

Identifier : [\p{L}_] [\p{L}\p{N}_]* | '`' ~[`\r\n]* '`'?;

LeadingWhitespace : {getCharPositionInLine() == 0}? [ \t]+;

Whitespace : [ \t\f]+ | [\r\n]+;

BlockComment : '#[' .*? (']#' | EOF);

LineComment : '#' ~[\r\n]*;

Other : . -> type(Punctuation);
