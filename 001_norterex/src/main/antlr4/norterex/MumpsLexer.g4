/*
 * MUMPS (M), for MumpsTokenMaker (*.mumps). Token types are numbered as MumpsTokenMaker maps
 * them. Commands (in full or abbreviated, followed by a blank, ':' or the line end) and intrinsic
 * functions ($name) lex as keywords, in any case; a "#!" first line is the pragma.
 */
lexer grammar MumpsLexer;

options { caseInsensitive = true; }

tokens { Pragma, String, Literal, Punctuation, Keyword, Identifier, Whitespace, Comment }

Pragma : {getCharIndex() == 0}? '#!' ~[\r\n]*;

String : '"' (~["\r\n] | '""')* '"'?;

Literal : [0-9]+ ('.' [0-9]*)? ('e' [+-]? [0-9]+)? | '.' [0-9]+ ('e' [+-]? [0-9]+)?;

Punctuation : [+\-*/\\#_=<>[\]'&!?@^:,.()];

Keyword : ('break' | 'b' | 'close' | 'c' | 'do' | 'd' | 'else' | 'e' | 'for' | 'f' | 'goto' | 'g' | 'halt' | 'hang'
	| 'h' | 'if' | 'i' | 'job' | 'j' | 'kill' | 'k' | 'lock' | 'l' | 'merge' | 'm' | 'new' | 'n' | 'open' | 'o'
	| 'quit' | 'q' | 'read' | 'r' | 'set' | 's' | 'tcommit' | 'tc' | 'trestart' | 'tre' | 'trollback' | 'tro'
	| 'tstart' | 'ts' | 'use' | 'u' | 'view' | 'v' | 'write' | 'w' | 'xecute' | 'x')
	{_input.LA(1) == ' ' || _input.LA(1) == ':' || _input.LA(1) == '\r' || _input.LA(1) == '\n' || _input.LA(1) == -1}?
	| '$' '$'? [a-z] [a-z0-9]*;

Identifier : '^'? '%'? [\p{L}] [\p{L}\p{N}]* | '%' [\p{L}\p{N}]*;

Whitespace : [ \t\r\n\f]+;

Comment : ';' ~[\r\n]*;

Other : . -> type(Punctuation);
