/*
 * Odin, for OdinTokenMaker (*.odin). Token types are numbered as OdinTokenMaker maps them;
 * directives (#name) and attributes (@name) lex as keywords.
 */
lexer grammar OdinLexer;

tokens { String, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment }

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '`' ~'`'* '`'? | '\'' (~['\\\r\n] | '\\' .)* '\''?;

Literal : '0' [xXoObBzZh] [0-9a-fA-F_]+ | [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [+-]? [0-9_]+)? [ijk]?
	| 'true' | 'false' | 'nil';

Punctuation : [+\-*/%&|~^<>=!:;,.()[\]{}?$];

Type : 'bool' | 'b8' | 'b16' | 'b32' | 'b64' | 'int' | 'uint' | 'uintptr' | 'rawptr' | 'string' | 'cstring'
	| 'rune' | 'any' | 'typeid' | 'byte' | [iuf] ('8' | '16' | '32' | '64' | '128') ('le' | 'be')?
	| 'complex32' | 'complex64' | 'complex128' | 'quaternion64' | 'quaternion128' | 'quaternion256';

Keyword : 'asm' | 'auto_cast' | 'bit_set' | 'break' | 'case' | 'cast' | 'context' | 'continue' | 'defer'
	| 'distinct' | 'do' | 'dynamic' | 'else' | 'enum' | 'fallthrough' | 'for' | 'foreign' | 'if' | 'import' | 'in'
	| 'map' | 'matrix' | 'not_in' | 'or_else' | 'or_return' | 'or_break' | 'or_continue' | 'package' | 'proc'
	| 'return' | 'struct' | 'switch' | 'transmute' | 'typeid_of' | 'union' | 'using' | 'when' | 'where'
	| [#@] [a-zA-Z_] [a-zA-Z0-9_]*;

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF);

Other : . -> type(Punctuation);
