/*
 * Perl, for PerlTokenMaker (*.pl, *.pm, *.perl). Token types are numbered as
 * PerlTokenMaker maps them: a "#!" first line is the pragma, POD blocks are the second
 * comment kind, and variables lex as identifiers.
 */
lexer grammar PerlLexer;

tokens { Pragma, LineComment, Pod, String, Literal, Punctuation, Keyword, Identifier, Whitespace }

Pragma : {getCharIndex() == 0}? '#!' ~[\r\n]*;

LineComment : '#' ~[\r\n]*;

Pod : {getCharPositionInLine() == 0}? '=' [a-zA-Z] .*? ('\n=cut' ~[\r\n]* | EOF);

String : '"' (~["\\] | '\\' .)* '"'? | '\'' (~['\\] | '\\' .)* '\''? | '`' (~[`\\] | '\\' .)* '`'?;

Literal : '0' [xXbB] [0-9a-fA-F_]+ | ([0-9] [0-9_]* ('.' [0-9_]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)?;

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}\\@$];

Keyword : 'my' | 'our' | 'local' | 'sub' | 'if' | 'elsif' | 'else' | 'unless' | 'while' | 'until' | 'for'
	| 'foreach' | 'do' | 'last' | 'next' | 'redo' | 'return' | 'use' | 'no' | 'require' | 'package' | 'and' | 'or'
	| 'not' | 'xor' | 'eq' | 'ne' | 'lt' | 'gt' | 'le' | 'ge' | 'cmp' | 'defined' | 'undef' | 'die' | 'eval'
	| 'print' | 'printf' | 'say' | 'shift' | 'push' | 'pop' | 'unshift' | 'splice' | 'keys' | 'values' | 'each'
	| 'exists' | 'delete' | 'scalar' | 'ref' | 'bless' | 'wantarray' | 'open' | 'close' | 'binmode' | 'chomp'
	| 'split' | 'join' | 'map' | 'grep' | 'sort' | 'reverse' | 'length' | 'substr' | 'index' | 'sprintf' | 'qw'
	| 'BEGIN' | 'END' | '__END__' | '__DATA__' | '__FILE__' | '__LINE__' | '__PACKAGE__';

Identifier : [$@%&]? '$'* [\p{L}_] [\p{L}\p{N}_]* ('::' [\p{L}_] [\p{L}\p{N}_]*)* | '$' [0-9&`'+!@/\\,;.]
	| '@' '_';

Whitespace : [ \t\r\n\f]+;

Other : . -> type(Punctuation);
