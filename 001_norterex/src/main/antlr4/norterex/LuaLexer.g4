/*
 * Lua, for LuaTokenMaker (*.lua). Token types are numbered as LuaTokenMaker maps them;
 * the standard library tables lex as types.
 */
lexer grammar LuaLexer;

tokens { String, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment }

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' (~['\\\r\n] | '\\' .)* '\''? | '[' '='* '[' .*? (']' '='* ']' | EOF);

Literal : '0' [xX] [0-9a-fA-F]* ('.' [0-9a-fA-F]*)? ([pP] [+-]? [0-9]+)?
	| ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)?
	| 'true' | 'false' | 'nil';

Punctuation : [+\-*/%^#&~|<>=(){}[\];:,.];

Type : 'string' | 'table' | 'math' | 'io' | 'os' | 'coroutine' | 'debug' | 'utf8' | 'package';

Keyword : 'and' | 'break' | 'do' | 'else' | 'elseif' | 'end' | 'for' | 'function' | 'goto' | 'if' | 'in' | 'local'
	| 'not' | 'or' | 'repeat' | 'return' | 'then' | 'until' | 'while';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

BlockComment : '--[' '='* '[' .*? (']' '='* ']' | EOF);

LineComment : '--' ~[\r\n]*;

Other : . -> type(Punctuation);
