/*
 * Java, for JavaTokenMaker (*.java). Token types are numbered as JavaTokenMaker maps them.
 * Strings, text blocks, chars and comments are split into delimiters, content and escapes; the
 * Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar JavaLexer;

tokens { StringStart, TextBlockStart, CharStart, Reserved4, Literal, Punctuation, Identifier, Type, Keyword,
	Annotation, Reserved11, LineCommentStart, BlockCommentStart, Whitespace, Reserved15, DocCommentStart,
	LineCommentContent, BlockCommentEnd, BlockCommentContent, StringEnd, Reserved21, StringContent, StringEscape,
	StringInvalid, TextBlockEnd, Reserved26, TextBlockContent, TextBlockEscape, Reserved29, CharEnd, CharEscape,
	CharInvalid, Reserved33, CharContent, Reserved35, Reserved36, Reserved37 }

TextBlockStart : '"""' -> pushMode(TEXT_BLOCK);

StringStart : '"' -> pushMode(STRING);

CharStart : '\'' -> pushMode(CHAR);

Literal : '0' [xX] [0-9a-fA-F_]* ('.' [0-9a-fA-F_]*)? ([pP] [+-]? [0-9_]+)? [lLfFdD]?
	| '0' [bB] [01_]+ [lL]?
	| ([0-9] [0-9_]* ('.' [0-9_]*)? | '.' [0-9] [0-9_]*) ([eE] [+-]? [0-9_]+)? [lLfFdD]?
	| 'true' | 'false' | 'null';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}];

Type : 'boolean' | 'byte' | 'char' | 'short' | 'int' | 'long' | 'float' | 'double' | 'void';

Keyword : 'abstract' | 'assert' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'continue' | 'default' | 'do'
	| 'else' | 'enum' | 'extends' | 'final' | 'finally' | 'for' | 'goto' | 'if' | 'implements' | 'import'
	| 'instanceof' | 'interface' | 'native' | 'new' | 'package' | 'private' | 'protected' | 'public' | 'return'
	| 'static' | 'strictfp' | 'super' | 'switch' | 'synchronized' | 'this' | 'throw' | 'throws' | 'transient'
	| 'try' | 'volatile' | 'while' | 'var' | 'yield' | 'record' | 'sealed' | 'permits' | 'non-sealed' | 'module'
	| 'requires' | 'exports' | 'opens' | 'uses' | 'provides' | 'with' | 'to' | 'transitive' | 'open' | 'when';

Annotation : '@' [ \t]* [\p{L}_$] [\p{L}\p{N}_$]* ('.' [\p{L}_$] [\p{L}\p{N}_$]*)*;

Identifier : [\p{L}_$] [\p{L}\p{N}_$]*;

Whitespace : [ \t\r\n\f]+;

LineCommentStart : '//' -> pushMode(LINE_COMMENT);

BlockCommentStart : '/*' -> pushMode(BLOCK_COMMENT);

DocCommentStart : '/**' {_input.LA(1) != '/'}? -> pushMode(BLOCK_COMMENT);

Other : . -> type(Punctuation);

mode LINE_COMMENT;

LineCommentContent : ~[\r\n]+ -> popMode;

LineCommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode BLOCK_COMMENT;

BlockCommentEnd : '*'* '*/' -> popMode;

BlockCommentContent : (~'*' | '*'+ ~[*/])+ | '*'+;

mode STRING;

StringEnd : '"' -> popMode;

StringEscape : '\\' ('u'+ [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] | [0-7] [0-7]? [0-7]? | ~[\r\n])?;

StringContent : ~["\\\r\n]+;

StringInvalid : ('\r'? '\n' | '\r') -> popMode;

mode TEXT_BLOCK;

TextBlockEnd : '"""' -> popMode;

TextBlockEscape : '\\' .?;

TextBlockContent : ~["\\]+ | '"';

mode CHAR;

CharEnd : '\'' -> popMode;

CharEscape : '\\' ('u'+ [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] | [0-7] [0-7]? [0-7]? | ~[\r\n])?;

CharContent : ~['\\\r\n]+;

CharInvalid : ('\r'? '\n' | '\r') -> popMode;
