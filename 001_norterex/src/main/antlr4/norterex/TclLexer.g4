/*
 * Tcl, for TclTokenMapper, which SyntaxHighlighter registers for *.tcl. Token types are numbered as
 * TclTokenMapper maps them: a "#!" first line is the pragma, comments and "..." strings are split into
 * delimiters and content, $variables are the variable kind, and the commands inside [...] in a string
 * are lexed as ordinary code. The Reserved types are declared only to keep that numbering and are never
 * produced.
 */
lexer grammar TclLexer;

tokens { Shebang, CommentStart, Whitespace, StringStart, Literal, Keyword, Identifier, Variable, Reserved9, Escape,
	Punctuation, Reserved12, CommentContent, StringEnd, StringContent, StringEscape, Reserved17 }

Shebang : {getCharIndex() == 0}? '#!' ~[\r\n]*;

CommentStart : '#' -> pushMode(COMMENT);

Whitespace : [ \t\r\n\f]+;

StringStart : '"' -> pushMode(STRING);

Literal : '0' [xXoObB] [0-9a-fA-F]+ | [+-]? ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)? | 'true' | 'false'
	| 'yes' | 'no';

Keyword : 'after' | 'append' | 'array' | 'break' | 'catch' | 'cd' | 'close' | 'concat' | 'continue' | 'dict' | 'else'
	| 'elseif' | 'error' | 'eval' | 'exec' | 'exit' | 'expr' | 'file' | 'for' | 'foreach' | 'format' | 'gets'
	| 'glob' | 'global' | 'if' | 'incr' | 'info' | 'join' | 'lappend' | 'lindex' | 'linsert' | 'list' | 'llength'
	| 'lrange' | 'lreplace' | 'lsearch' | 'lsort' | 'namespace' | 'open' | 'package' | 'proc' | 'puts' | 'read'
	| 'regexp' | 'regsub' | 'rename' | 'return' | 'set' | 'source' | 'split' | 'string' | 'subst' | 'switch'
	| 'then' | 'try' | 'unset' | 'uplevel' | 'upvar' | 'variable' | 'while';

Identifier : [\p{L}_:] [\p{L}\p{N}_:.\-]*;

Variable : '$' ('::'? [\p{L}\p{N}_] [\p{L}\p{N}_:]* | '{' ~[}\r\n]* '}'?);

Escape : '\\' .?;

Punctuation : [+\-*/%&|^<>=!~?;,.(){}@'] | '[' { pushMode(DEFAULT_MODE); } | ']' { if (!_modeStack.isEmpty()) popMode(); };

Other : . -> type(Punctuation);

mode COMMENT;

CommentContent : ~[\r\n]+ -> popMode;

CommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode STRING;

StringEnd : '"' -> popMode;

StringEscape : '\\' .?;

StringVariable : '$' ('::'? [\p{L}\p{N}_] [\p{L}\p{N}_:]* | '{' ~[}\r\n]* '}'?) -> type(Variable);

StringCommand : [[] -> type(Punctuation), pushMode(DEFAULT_MODE);

StringContent : ~["\\$[]+ | '$';
