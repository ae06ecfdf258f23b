/*
 * Scala, for ScalaTokenMapper, which SyntaxHighlighter registers for *.scala. Token types are
 * numbered as ScalaTokenMapper maps them; the common standard types lex as types.
 */
lexer grammar ScalaLexer;

tokens { String, Literal, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment, Punctuation }

String : [\p{L}_]* '"""' .*? ('"""' '"'* | EOF) | [\p{L}_]* '"' (~["\\\r\n] | '\\' .)* '"'?
	| '\'' (~['\\\r\n] | '\\' ('u' [0-9a-fA-F]+ | .)) '\'';

Literal : '0' [xX] [0-9a-fA-F_]+ [lL]? | ([0-9] [0-9_]* ('.' [0-9_]+)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)? [lLfFdD]?
	| 'true' | 'false' | 'null' | '\'' [\p{L}_] [\p{L}\p{N}_]* {_input.LA(1) != '\''}?;

Type : 'Any' | 'AnyRef' | 'AnyVal' | 'Nothing' | 'Null' | 'Unit' | 'Boolean' | 'Byte' | 'Short' | 'Int' | 'Long'
	| 'Float' | 'Double' | 'Char' | 'String' | 'Option' | 'Some' | 'None' | 'List' | 'Seq' | 'Vector' | 'Map'
	| 'Set' | 'Array' | 'Either' | 'Left' | 'Right' | 'Future' | 'Try';

Keyword : 'abstract' | 'case' | 'catch' | 'class' | 'def' | 'do' | 'else' | 'enum' | 'export' | 'extends'
	| 'extension' | 'final' | 'finally' | 'for' | 'forSome' | 'given' | 'if' | 'implicit' | 'import' | 'lazy'
	| 'match' | 'new' | 'object' | 'override' | 'package' | 'private' | 'protected' | 'return' | 'sealed'
	| 'super' | 'then' | 'this' | 'throw' | 'trait' | 'try' | 'type' | 'using' | 'val' | 'var' | 'while' | 'with'
	| 'yield' | 'opaque' | 'inline' | 'transparent' | 'derives' | 'end';

Identifier : [\p{L}_$] [\p{L}\p{N}_$]* | '`' ~[`\r\n]* '`'?;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF);

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}@#\\];

Other : . -> type(Punctuation);
