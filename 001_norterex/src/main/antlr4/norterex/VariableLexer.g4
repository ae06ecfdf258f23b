/*
 * PowerShell, for VariableTokenMaker (*.ps1). Token types are numbered as VariableTokenMaker maps them.
 * Comments and strings (including @'...'@ and @"..."@ here-strings) are split into delimiters and
 * content; $variables keep their kind inside "..." strings, where `x is an escape. -Name is a
 * parameter and -eq-style operators are keywords. PowerShell ignores case, and so does this lexer. The
 * Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar VariableLexer;

options { caseInsensitive = true; }

tokens { LineCommentStart, BlockCommentStart, SingleQuoteStart, DoubleQuoteStart, Whitespace, Literal, Keyword,
	Identifier, Variable, Parameter, Punctuation, Reserved12, LineCommentContent, BlockCommentEnd,
	BlockCommentContent, SingleQuoteEnd, SingleQuoteContent, DoubleQuoteEnd, Escape, Reserved20,
	DoubleQuoteVariable, DoubleQuoteContent }

LineCommentStart : '#' -> pushMode(LINE_COMMENT);

BlockCommentStart : '<#' -> pushMode(BLOCK_COMMENT);

SingleQuoteStart : '\'' -> pushMode(SINGLE);

HereSingleQuoteStart : [@] ['] -> type(SingleQuoteStart), pushMode(HERE_SINGLE);

DoubleQuoteStart : '"' -> pushMode(DOUBLE);

HereDoubleQuoteStart : [@] ["] -> type(DoubleQuoteStart), pushMode(HERE_DOUBLE);

Whitespace : [ \t\r\n\f]+;

Literal : '0x' [0-9a-f]+ [lu]? | ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ('e' [+-]? [0-9]+)? ('kb' | 'mb' | 'gb' | 'tb' | 'pb' | [dl])?
	| '$true' | '$false' | '$null';

Keyword : 'begin' | 'break' | 'catch' | 'class' | 'continue' | 'data' | 'define' | 'do' | 'dynamicparam' | 'else'
	| 'elseif' | 'end' | 'enum' | 'exit' | 'filter' | 'finally' | 'for' | 'foreach' | 'from' | 'function' | 'hidden'
	| 'if' | 'in' | 'param' | 'process' | 'return' | 'static' | 'switch' | 'throw' | 'trap' | 'try' | 'until'
	| 'using' | 'var' | 'while' | 'workflow'
	| '-' ('eq' | 'ne' | 'gt' | 'ge' | 'lt' | 'le' | 'like' | 'notlike' | 'match' | 'notmatch' | 'contains'
	| 'notcontains' | 'in' | 'notin' | 'replace' | 'is' | 'isnot' | 'as' | 'and' | 'or' | 'xor' | 'not' | 'band'
	| 'bor' | 'bxor' | 'bnot' | 'shl' | 'shr' | 'split' | 'join' | 'f' | [ic] ('eq' | 'ne' | 'like' | 'match'
	| 'contains' | 'replace'));

Identifier : [\p{L}_] [\p{L}\p{N}_]* ('-' [\p{L}\p{N}_]+)* | '[' [\p{L}_] [\p{L}\p{N}_.]* ('[]')? ']';

Variable : '$' ([\p{L}\p{N}_] [\p{L}\p{N}_:]* | '{' ~'}'* '}'? | [$?^_]) | '@' [\p{L}_] [\p{L}\p{N}_]*;

Parameter : '-' [\p{L}_] [\p{L}\p{N}_]*;

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}@$`\\];

Other : . -> type(Punctuation);

mode LINE_COMMENT;

LineCommentContent : ~[\r\n]+ -> popMode;

LineCommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode BLOCK_COMMENT;

BlockCommentEnd : '#>' -> popMode;

BlockCommentContent : ~'#'+ | '#';

mode SINGLE;

SingleQuoteEnd : '\'' -> popMode;

SingleQuoteContent : (~'\'' | '\'\'')+;

mode HERE_SINGLE;

HereSingleQuoteEnd : {getCharPositionInLine() == 0}? '\'@' -> type(SingleQuoteEnd), popMode;

HereSingleQuoteContent : (~[\r\n]+ | [\r\n]) -> type(SingleQuoteContent);

mode DOUBLE;

DoubleQuoteEnd : '"' -> popMode;

Escape : '`' .? | '""';

DoubleQuoteVariable : '$' ([\p{L}\p{N}_] [\p{L}\p{N}_:]* | '{' ~'}'* '}'? | [$?^_]);

DoubleQuoteContent : ~["`$]+ | '$';

mode HERE_DOUBLE;

HereDoubleQuoteEnd : {getCharPositionInLine() == 0}? '"@' -> type(DoubleQuoteEnd), popMode;

HereEscape : '`' .? -> type(Escape);

HereDoubleQuoteVariable : '$' ([\p{L}\p{N}_] [\p{L}\p{N}_:]* | '{' ~'}'* '}'? | [$?^_]) -> type(DoubleQuoteVariable);

HereDoubleQuoteContent : (~[`$\r\n"]+ | [$"\r\n]) -> type(DoubleQuoteContent);
