/*
 * CSS, for CssTokenizer (*.css). Token types are numbered as CssTokenizer maps them.
 */
lexer grammar CssLexer;

tokens { String, Literal, Punctuation, Keyword, Identifier, Whitespace, Comment }

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' (~['\\\r\n] | '\\' .)* '\''?;

Literal : [+-]? ([0-9]+ ('.' [0-9]+)? | '.' [0-9]+) ([a-zA-Z]+ | '%')? | '#' [0-9a-fA-F]+;

Punctuation : [{}();:,.>+~*=[\]|^$/!%&-];

Keyword : '@' [a-zA-Z-]+ | '!' [ \t]* 'important';

Identifier : '-'* [\p{L}_\\] [\p{L}\p{N}_\-]*;

Whitespace : [ \t\r\n\f]+;

Comment : '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);
