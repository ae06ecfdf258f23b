/*
 * Inno Setup scripts, for TitleMapper (*.iss). Token types are numbered as TitleMapper maps them:
 * [Section] headers are titles, and the [Code] section, which holds Pascal Script, is lexed in its own
 * mode with its own types until the next section header. Inno Setup ignores case, and so does this
 * lexer. The Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar TitleLexer;

options { caseInsensitive = true; }

tokens { Section, CodeSection, String, Literal, Identifier, Whitespace, Comment, Reserved8, Punctuation, CodeKeyword,
	CodeLineComment, CodeBlockComment, CodeIdentifier, CodeWhitespace, CodeString, CodeLiteral, Reserved17,
	CodePunctuation }

CodeSection : {getCharPositionInLine() == 0}? '[code]' -> mode(CODE);

Section : {getCharPositionInLine() == 0}? '[' [a-z_] [a-z0-9_]* ']';

String : '"' (~["\r\n] | '""')* '"'?;

Literal : [0-9]+ ('.' [0-9]+)* | 'yes' | 'no' | 'true' | 'false' | '{' [a-z#%:] ~[}\r\n]* '}';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

Comment : {getCharPositionInLine() == 0}? ';' ~[\r\n]* | '//' ~[\r\n]*;

Punctuation : [:;=,.\\/()[\]{}+\-*<>!&|#@%'?$];

Other : . -> type(Punctuation);

mode CODE;

CodeSectionEnd : {getCharPositionInLine() == 0}? '[' [a-z_] [a-z0-9_]* ']' -> type(Section), mode(DEFAULT_MODE);

CodeKeyword : 'and' | 'array' | 'as' | 'begin' | 'break' | 'case' | 'class' | 'const' | 'continue' | 'div' | 'do'
	| 'downto' | 'else' | 'end' | 'except' | 'exit' | 'external' | 'finally' | 'for' | 'forward' | 'function'
	| 'if' | 'in' | 'is' | 'mod' | 'nil' | 'not' | 'of' | 'or' | 'procedure' | 'program' | 'record' | 'repeat'
	| 'result' | 'set' | 'shl' | 'shr' | 'then' | 'to' | 'try' | 'type' | 'until' | 'uses' | 'var' | 'while'
	| 'with' | 'xor' | 'true' | 'false' | 'integer' | 'cardinal' | 'boolean' | 'string' | 'ansistring' | 'char'
	| 'extended' | 'double' | 'longint' | 'tarrayofstring' | 'variant';

CodeLineComment : '//' ~[\r\n]*;

CodeBlockComment : '{' .*? ('}' | EOF) | '(*' .*? ('*)' | EOF);

CodeIdentifier : [\p{L}_] [\p{L}\p{N}_]*;

CodeWhitespace : [ \t\r\n\f]+;

CodeString : '\'' (~['\r\n] | '\'\'')* '\''?;

CodeLiteral : '$' [0-9a-f]+ | '#' ('$' [0-9a-f]+ | [0-9]+) | [0-9]+ ('.' [0-9]+)? ('e' [+-]? [0-9]+)?;

CodePunctuation : [+\-*/=<>[\].,():;^@&$#%];

CodeOther : . -> type(CodePunctuation);
