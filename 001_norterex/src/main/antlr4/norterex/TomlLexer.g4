/*
 * TOML, for TomlTokenMapper, which SyntaxHighlighter registers for *.toml. Token types are numbered as
 * TomlTokenMapper maps them: '...' and '''...''' strings are single tokens, "..." and """...""" strings
 * have their own modes with escapes apart, and a newline inside a "..." string is invalid.
 */
lexer grammar TomlLexer;

tokens { Comment, Whitespace, LiteralString, MultilineLiteralString, Literal, Key, Punctuation, Newline, BasicString,
	MultilineBasicString, Escape, Invalid }

Comment : '#' ~[\r\n]*;

Whitespace : [ \t]+;

Newline : [\r\n]+;

MultilineLiteralString : '\'\'\'' .*? ('\'\'\'' '\''? '\''? | EOF);

LiteralString : '\'' ~['\r\n]* '\''?;

MultilineBasicStringStart : ["] ["] ["] -> type(MultilineBasicString), pushMode(MULTILINE_BASIC);

BasicStringStart : ["] -> type(BasicString), pushMode(BASIC);

Literal : [+-]? ([0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [+-]? [0-9_]+)? | 'inf' | 'nan') | '0' [xob] [0-9a-fA-F_]+
	| [0-9] [0-9] [0-9] [0-9] '-' [0-9] [0-9] '-' [0-9] [0-9] ([Tt ] Time)? | Time | 'true' | 'false';

fragment Time : [0-9] [0-9] ':' [0-9] [0-9] (':' [0-9] [0-9] ('.' [0-9]+)?)? ([Zz] | [+-] [0-9] [0-9] ':' [0-9] [0-9])?;

Key : [A-Za-z0-9_\-]+;

Punctuation : [=.,[\]{}];

Other : . -> type(Invalid);

mode BASIC;

BasicStringEnd : ["] -> type(BasicString), popMode;

BasicEscape : '\\' ~[\r\n]? -> type(Escape);

BasicContent : ~["\\\r\n]+ -> type(BasicString);

BasicInvalid : ('\r'? '\n' | '\r') -> type(Invalid), popMode;

mode MULTILINE_BASIC;

MultilineBasicStringEnd : '"""' '"'? '"'? -> type(MultilineBasicString), popMode;

MultilineBasicEscape : '\\' ([ \t]* ('\r'? '\n' | '\r') [ \t\r\n]* | .)? -> type(Escape);

MultilineBasicContent : (~["\\]+ | '"') -> type(MultilineBasicString);
