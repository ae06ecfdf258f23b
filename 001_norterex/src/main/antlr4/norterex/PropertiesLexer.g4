/*
 * Java properties files, for PropertiesTokenMapper, which SyntaxHighlighter registers for *.properties. Rules,
 * modes and token types are those of the former generated PropertiesLexer, so that LineComment=1 ...
 * ValueWhitespace=9 as the mapper expects: a key, then after = or : the value up to the line end, with
 * backslash-continued lines and escapes kept inside it.
 */
lexer grammar PropertiesLexer;

LineComment : [#!] CommentText;

fragment CommentText : ~[\r\n]*;

fragment WrappedLine : '\\' ('\r'? '\n' | '\r') [ \t\f]*;

Newline : ('\r'? '\n' | '\r')+;

Key : KeyLetterStart KeyLetter*;

fragment KeyLetterStart : ~[ \t\f\r\n=:#!\\] | Escaped | EscapedUnicode;

fragment KeyLetter : ~[ \t\f\r\n=:\\] | Escaped | EscapedUnicode;

fragment Escaped : '\\' .?;

fragment EscapedUnicode : '\\u' HexDigit HexDigit HexDigit HexDigit;

Equal : [=:] -> pushMode(ValueMode);

Whitespace : [ \t\f]+;

HexDigit : [0-9a-fA-F];

mode ValueMode;

Value : ValueLetterBegin ValueLetter*;

fragment ValueLetterBegin : ~[ \t\f\r\n\\] | Escaped | EscapedUnicode;

fragment ValueLetter : ~[\r\n\\] | Escaped | EscapedUnicode | WrappedLine;

ValueEnd : ('\r'? '\n' | '\r') -> popMode;

ValueWhitespace : [ \t\f]+ | WrappedLine;
