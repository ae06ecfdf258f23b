/*
 * Clojure, for ClojureTokenizer (*.clj). Token types are numbered as ClojureTokenizer maps them; it has no
 * keyword kind, so special forms lex as identifiers.
 */
lexer grammar ClojureLexer;

tokens { Comment, String, Literal, Punctuation, Identifier, Whitespace }

Comment : ';' ~[\r\n]*;

String : '"' (~["\\] | '\\' .)* '"'?;

Literal : [+-]? [0-9] [0-9a-zA-Z./]*
	| ':' ':'? SymbolChar+
	| '\\' ([a-z]+ | .)
	| 'true' | 'false' | 'nil';

Punctuation : [()[\]{}'`~^@#]+;

Identifier : SymbolStart SymbolChar*;

fragment SymbolStart : [\p{L}*+!\-_'?<>=/.&%$|];

fragment SymbolChar : [\p{L}\p{N}*+!\-_'?<>=/.&%$|#:];

Whitespace : [ \t\r\n\f,]+;

Other : . -> type(Punctuation);
