/*
 * Python, for PythonTokenMapper, which SyntaxHighlighter registers for *.py, *.pyw and the like. Rules and
 * token types are those of the former generated PythonLexer, so that Pragma=1 ... Whitespace=11 as the
 * mapper expects: a "#!" line is the pragma, unprefixed triple-quoted strings (docstrings) are block
 * comments, and the indentation at a line start is LeadingWhitespace. The last rule takes any other
 * character as punctuation, so that any input lexes.
 */
lexer grammar PythonLexer;

Pragma : '#!' ~[\r\n]*;

LineComment : '#' ~[\r\n]*;

BlockComment : '"""' .*? ('"""' | EOF) | '\'\'\'' .*? ('\'\'\'' | EOF);

String : [rRbBuUfF] [rRbBuUfF]? ('"""' StringChar3*? ('"""' | EOF) | '\'\'\'' StringChar3*? ('\'\'\'' | EOF))
	| ([rRbBuUfF] [rRbBuUfF]?)? ('"' (StringChar2 | EscapedChar)* '"'? | '\'' (StringChar1 | EscapedChar)* '\''?);

fragment StringChar1 : ~['\\\r\n];

fragment StringChar2 : ~["\\\r\n];

fragment StringChar3 : ~'\\' | EscapedChar;

fragment EscapedChar : '\\' .?;

Literal : DecimalNumber | 'True' | 'False' | 'None' | 'Ellipsis';

fragment DecimalNumber : (IntNumber | FloatNumber) [jJ]? | HexNumber | OctalNumber | BinaryNumber;

fragment IntNumber : Digit (Digit | '_')*;

fragment FloatNumber : IntNumber? '.' IntNumber ([eE] [+-]? IntNumber)? | IntNumber ('.' IntNumber?)? [eE] [+-]? IntNumber
	| IntNumber '.';

fragment HexNumber : '0' [xX] [0-9a-fA-F_]+;

fragment OctalNumber : '0' [oO] [0-7_]+;

fragment BinaryNumber : '0' [bB] [01_]+;

fragment IdentifierNonDigit : [\p{L}_];

fragment Digit : [0-9];

Punctuation : [+\-*/%@&|^~<>=!:;,.()[\]{}\\];

Type : 'int' | 'float' | 'complex' | 'str' | 'bytes' | 'bytearray' | 'bool' | 'list' | 'tuple' | 'dict' | 'set'
	| 'frozenset' | 'object' | 'type' | 'range' | 'memoryview';

Keyword : 'and' | 'as' | 'assert' | 'async' | 'await' | 'break' | 'case' | 'class' | 'continue' | 'def' | 'del'
	| 'elif' | 'else' | 'except' | 'finally' | 'for' | 'from' | 'global' | 'if' | 'import' | 'in' | 'is'
	| 'lambda' | 'match' | 'nonlocal' | 'not' | 'or' | 'pass' | 'raise' | 'return' | 'try' | 'while' | 'with'
	| 'yield';

Identifier : IdentifierNonDigit (IdentifierNonDigit | Digit)*;

LeadingWhitespace : {this.getCharPositionInLine() == 0}? [ \t]+;

Whitespace : [ \t\f]+ | [\r\n]+;

Unknown : . -> type(Punctuation);
