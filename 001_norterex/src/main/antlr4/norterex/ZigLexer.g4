/*
 * Zig, for ZigTokenMapper (*.zig). Token types are numbered as ZigTokenMapper maps them.
 */
lexer grammar ZigLexer;

tokens { String, Literal, Punctuation, Keyword, Type, Identifier, Whitespace, Comment }

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' (~['\\\r\n] | '\\' .)* '\''? | '\\\\' ~[\r\n]*;

Literal : '0' [xXoObB] [0-9a-fA-F_]+ ('.' [0-9a-fA-F_]*)? ([pP] [+-]? [0-9_]+)?
	| [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [+-]? [0-9_]+)?
	| 'true' | 'false' | 'null' | 'undefined';

Punctuation : [+\-*/%&|^<>=!:;,.()[\]{}~?];

Keyword : 'addrspace' | 'align' | 'allowzero' | 'and' | 'anyframe' | 'asm' | 'async' | 'await' | 'break'
	| 'callconv' | 'catch' | 'comptime' | 'const' | 'continue' | 'defer' | 'else' | 'enum' | 'errdefer' | 'error'
	| 'export' | 'extern' | 'fn' | 'for' | 'if' | 'inline' | 'linksection' | 'noalias' | 'noinline' | 'nosuspend'
	| 'opaque' | 'or' | 'orelse' | 'packed' | 'pub' | 'resume' | 'return' | 'struct' | 'suspend' | 'switch' | 'test'
	| 'threadlocal' | 'try' | 'union' | 'unreachable' | 'usingnamespace' | 'var' | 'volatile' | 'while'
	| '@' [a-zA-Z_] [a-zA-Z0-9_]*;

Type : [iu] [0-9]+ | 'isize' | 'usize' | 'f16' | 'f32' | 'f64' | 'f80' | 'f128' | 'bool' | 'void' | 'anyerror'
	| 'anyopaque' | 'anytype' | 'type' | 'noreturn' | 'comptime_int' | 'comptime_float' | 'c_char' | 'c_short'
	| 'c_ushort' | 'c_int' | 'c_uint' | 'c_long' | 'c_ulong' | 'c_longlong' | 'c_ulonglong' | 'c_longdouble';

Identifier : [\p{L}_] [\p{L}\p{N}_]* | '@"' (~["\\\r\n] | '\\' .)* '"'?;

Whitespace : [ \t\r\n\f]+;

Comment : '//' ~[\r\n]*;

Other : . -> type(Punctuation);
