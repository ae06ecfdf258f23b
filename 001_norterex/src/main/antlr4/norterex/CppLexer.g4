/*
 * C and C++, for CppTokenizer (*.c, *.cc, *.cpp, *.cxx, *.h, *.ino, ...). Token types are numbered
 * as CppTokenizer maps them: preprocessor lines are the pragma kind, strings and chars are lexed
 * in their own modes with escapes apart, and an unclosed string or char ends invalid at the line end.
 */
lexer grammar CppLexer;

tokens { Pragma, StringStart, CharStart, RawString, Literal, Punctuation, Type, Keyword, Identifier, Whitespace,
	LineComment, BlockComment, StringContent, StringEnd, StringEscape, StringInvalid, CharContent, CharEscape,
	CharInvalid }

Pragma : '#' (~[\r\n\\] | '\\' .?)*;

StringStart : ('L' | 'u8' | 'u' | 'U')? '"' -> pushMode(STRING);

CharStart : ('L' | 'u8' | 'u' | 'U')? '\'' -> pushMode(CHAR);

RawString : ('L' | 'u8' | 'u' | 'U')? 'R"' ~[(\r\n]* '(' .*? (')' ~[)"\r\n]* '"' | EOF);

Literal : '0' [xXbB] [0-9a-fA-F']+ [uUlL]* | ([0-9] [0-9']* ('.' [0-9']*)? | '.' [0-9]+) ([eEpP] [+-]? [0-9]+)? [uUlLfF]*
	| 'true' | 'false' | 'nullptr' | 'NULL';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}\\];

Type : 'void' | 'bool' | 'char' | 'char8_t' | 'char16_t' | 'char32_t' | 'wchar_t' | 'short' | 'int' | 'long'
	| 'float' | 'double' | 'signed' | 'unsigned' | 'auto' | 'size_t' | 'ptrdiff_t' | 'int8_t' | 'int16_t'
	| 'int32_t' | 'int64_t' | 'uint8_t' | 'uint16_t' | 'uint32_t' | 'uint64_t' | '_Bool';

Keyword : 'alignas' | 'alignof' | 'asm' | 'break' | 'case' | 'catch' | 'class' | 'concept' | 'const' | 'consteval'
	| 'constexpr' | 'constinit' | 'const_cast' | 'continue' | 'co_await' | 'co_return' | 'co_yield' | 'decltype'
	| 'default' | 'delete' | 'do' | 'dynamic_cast' | 'else' | 'enum' | 'explicit' | 'export' | 'extern' | 'final'
	| 'for' | 'friend' | 'goto' | 'if' | 'inline' | 'mutable' | 'namespace' | 'new' | 'noexcept' | 'operator'
	| 'override' | 'private' | 'protected' | 'public' | 'register' | 'reinterpret_cast' | 'requires' | 'restrict'
	| 'return' | 'sizeof' | 'static' | 'static_assert' | 'static_cast' | 'struct' | 'switch' | 'template'
	| 'this' | 'thread_local' | 'throw' | 'try' | 'typedef' | 'typeid' | 'typename' | 'union' | 'using'
	| 'virtual' | 'volatile' | 'while';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);

mode STRING;

StringEnd : '"' -> popMode;

StringEscape : '\\' ('x' [0-9a-fA-F]+ | [0-7] [0-7]? [0-7]? | 'u' [0-9a-fA-F]+ | 'U' [0-9a-fA-F]+ | .)?;

StringContent : ~["\\\r\n]+;

StringInvalid : ('\r'? '\n' | '\r') -> popMode;

mode CHAR;

CharEnd : ['] -> type(CharContent), popMode;

CharEscape : '\\' ('x' [0-9a-fA-F]+ | [0-7] [0-7]? [0-7]? | 'u' [0-9a-fA-F]+ | 'U' [0-9a-fA-F]+ | .)?;

CharContent : ~['\\\r\n]+;

CharInvalid : ('\r'? '\n' | '\r') -> popMode;
