/*
 * Pascal / Delphi, for PascalTokenMaker (*.pas, *.pascal). Token types are numbered as
 * PascalTokenMaker maps them. Pascal ignores case, and so does this lexer.
 */
lexer grammar PascalLexer;

options { caseInsensitive = true; }

tokens { String, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment }

String : '\'' (~['\r\n] | '\'\'')* '\''?;

Literal : '$' [0-9a-f]+ | '%' [01]+ | '&' [0-7]+ | '#' ('$' [0-9a-f]+ | [0-9]+)
	| [0-9]+ ('.' [0-9]+)? ('e' [+-]? [0-9]+)? | 'true' | 'false' | 'nil';

Punctuation : [+\-*/=<>[\].,():;^@{}&$#%];

Type : 'integer' | 'cardinal' | 'shortint' | 'smallint' | 'longint' | 'int64' | 'byte' | 'word' | 'longword'
	| 'uint64' | 'nativeint' | 'nativeuint' | 'real' | 'single' | 'double' | 'extended' | 'currency' | 'boolean'
	| 'char' | 'ansichar' | 'widechar' | 'string' | 'ansistring' | 'widestring' | 'unicodestring' | 'shortstring'
	| 'pointer' | 'pchar' | 'variant' | 'text' | 'tobject';

Keyword : 'and' | 'array' | 'as' | 'asm' | 'begin' | 'case' | 'class' | 'const' | 'constructor' | 'destructor'
	| 'div' | 'do' | 'downto' | 'else' | 'end' | 'except' | 'exports' | 'file' | 'finalization' | 'finally' | 'for'
	| 'function' | 'goto' | 'if' | 'implementation' | 'in' | 'inherited' | 'initialization' | 'inline'
	| 'interface' | 'is' | 'label' | 'library' | 'mod' | 'not' | 'object' | 'of' | 'or' | 'out' | 'packed'
	| 'procedure' | 'program' | 'property' | 'raise' | 'record' | 'repeat' | 'resourcestring' | 'set' | 'shl'
	| 'shr' | 'then' | 'threadvar' | 'to' | 'try' | 'type' | 'unit' | 'until' | 'uses' | 'var' | 'while' | 'with'
	| 'xor' | 'private' | 'protected' | 'public' | 'published' | 'virtual' | 'override' | 'abstract' | 'overload'
	| 'forward' | 'external' | 'exit' | 'result' | 'self';

Identifier : '&'? [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '{' .*? ('}' | EOF) | '(*' .*? ('*)' | EOF);

Other : . -> type(Punctuation);
