/*
 * JSON (with line and block comments), for JsonTokenMaker (*.json). Rules and token types are
 * those of the former generated JsonLexer, so that String=1 ... BlockComment=7 as the mapper expects.
 * Punctuation takes every character that starts no other token, so that any input lexes.
 */
lexer grammar JsonLexer;

String : '"' (Escaped | SafeCodePoint)* '"'?;

fragment Escaped : '\\' (Unicode | ~[\r\n])?;

fragment Unicode : 'u' HexDigit HexDigit HexDigit HexDigit;

fragment HexDigit : [0-9a-fA-F];

fragment SafeCodePoint : ~["\\\r\n];

fragment IdentifierNonDigit : [\p{L}_$];

Literal : Number | 'true' | 'false' | 'null';

fragment Number : '-'? Digit+ ('.' Digit+)? ([eE] [+-]? Digit+)?;

fragment Digit : [0-9];

Punctuation : ~["0-9 \t\r\n\f\p{L}_$];

Identifier : IdentifierNonDigit (IdentifierNonDigit | Digit)*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);
