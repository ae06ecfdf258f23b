/*
 * Objective-C, for ObjectiveCTokenMaker (*.m). Token types are numbered as ObjectiveCTokenMaker maps
 * them: preprocessor lines are the pragma kind, and @-words (@interface, @end, ...) lex as keywords.
 */
lexer grammar ObjectiveCLexer;

tokens { Pragma, String, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment }

Pragma : '#' (~[\r\n\\] | '\\' .?)*;

String : '@'? '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' (~['\\\r\n] | '\\' .)* '\''?;

Literal : '0' [xX] [0-9a-fA-F]+ [uUlL]* | ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)? [uUlLfF]*
	| 'YES' | 'NO' | 'nil' | 'Nil' | 'NULL' | 'true' | 'false';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}];

Type : 'void' | 'char' | 'short' | 'int' | 'long' | 'float' | 'double' | 'signed' | 'unsigned' | 'bool' | '_Bool'
	| 'id' | 'BOOL' | 'SEL' | 'Class' | 'IMP' | 'instancetype' | 'NSInteger' | 'NSUInteger' | 'CGFloat'
	| 'size_t' | 'int8_t' | 'int16_t' | 'int32_t' | 'int64_t' | 'uint8_t' | 'uint16_t' | 'uint32_t' | 'uint64_t';

Keyword : 'auto' | 'break' | 'case' | 'const' | 'continue' | 'default' | 'do' | 'else' | 'enum' | 'extern' | 'for'
	| 'goto' | 'if' | 'inline' | 'register' | 'restrict' | 'return' | 'sizeof' | 'static' | 'struct' | 'switch'
	| 'typedef' | 'union' | 'volatile' | 'while' | 'self' | 'super' | 'in' | 'out' | 'inout' | 'bycopy'
	| 'byref' | 'oneway' | 'nonatomic' | 'atomic' | 'strong' | 'weak' | 'assign' | 'copy' | 'retain'
	| 'readonly' | 'readwrite' | 'nullable' | 'nonnull' | '__block' | '__weak' | '__strong' | 'typeof'
	| '@' [a-zA-Z_]+;

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);
