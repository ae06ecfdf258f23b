/*
 * Go, for GoMapper (*.go). Token types are numbered as GoMapper maps them.
 */
lexer grammar GoLexer;

tokens { String, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment }

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '`' ~'`'* '`'? | '\'' (~['\\\r\n] | '\\' .)* '\''?;

Literal : Number | 'true' | 'false' | 'nil' | 'iota';

fragment Number : '0' [xXbBoO] [0-9a-fA-F_]+ | [0-9] [0-9_]* ('.' [0-9_]*)? ([eE] [+-]? [0-9_]+)? 'i'?
	| '.' [0-9] [0-9_]* ([eE] [+-]? [0-9_]+)? 'i'?;

Punctuation : [+\-*/%&|^<>=!:;,.()[\]{}~];

Type : 'bool' | 'byte' | 'complex64' | 'complex128' | 'error' | 'float32' | 'float64' | 'int' | 'int8' | 'int16'
	| 'int32' | 'int64' | 'rune' | 'string' | 'uint' | 'uint8' | 'uint16' | 'uint32' | 'uint64' | 'uintptr' | 'any'
	| 'comparable';

Keyword : 'break' | 'case' | 'chan' | 'const' | 'continue' | 'default' | 'defer' | 'else' | 'fallthrough' | 'for'
	| 'func' | 'go' | 'goto' | 'if' | 'import' | 'interface' | 'map' | 'package' | 'range' | 'return' | 'select'
	| 'struct' | 'switch' | 'type' | 'var';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);
