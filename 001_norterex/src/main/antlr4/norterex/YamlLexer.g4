/*
 * YAML, for YamlTokenMapper (*.yaml, *.yml). Token types are numbered as YamlTokenMapper maps them:
 * numbers, anchors, aliases and tags are literals; booleans, null, document markers and directives
 * keywords; keys and plain scalars identifiers.
 */
lexer grammar YamlLexer;

tokens { Comment, String, Literal, Punctuation, Keyword, Identifier, Whitespace }

Comment : '#' ~[\r\n]*;

String : '"' (~["\\] | '\\' .)* '"'? | '\'' (~'\'' | '\'\'')* '\''?;

Literal : [+-]? ([0-9] [0-9_]* ('.' [0-9_]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)? | '0x' [0-9a-fA-F]+ | '0o' [0-7]+
	| [&*] ~[ \t\r\n,[\]{}]+ | '!' ~[ \t\r\n,[\]{}]*;

Punctuation : [:\-?,[\]{}|>];

Keyword : ('true' | 'false' | 'True' | 'False' | 'TRUE' | 'FALSE' | 'yes' | 'no' | 'on' | 'off' | 'null' | 'Null'
	| 'NULL' | '~' | '.inf' | '-.inf' | '.nan')
	| {getCharPositionInLine() == 0}? ('---' | '...' | '%' ~[\r\n]*);

Identifier : ~[ \t\r\n#:,[\]{}"'&*!|>%@`-] (~[ \t\r\n:,[\]{}] | ':' ~[ \t\r\n,[\]{}])*;

Whitespace : [ \t\r\n\f]+;

Other : . -> type(Punctuation);
