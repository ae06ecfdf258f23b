/*
 * Ruby, for RubyTokenMapper, which SyntaxHighlighter registers for *.rb and *.ruby. Token types are
 * numbered as RubyTokenMapper maps them: command strings (`...`) are the code kind, symbols and numbers
 * literals, and =begin/=end blocks the second comment kind.
 */
lexer grammar RubyLexer;

tokens { Command, String, Literal, Keyword, Identifier, Whitespace, LineComment, BlockComment, Punctuation }

Command : '`' (~[`\\] | '\\' .)* '`'?;

String : '"' (~["\\] | '\\' .)* '"'? | '\'' (~['\\] | '\\' .)* '\''?;

Literal : '0' [xXbBoO] [0-9a-fA-F_]+ | [0-9] [0-9_]* ('.' [0-9] [0-9_]*)? ([eE] [+-]? [0-9]+)? [ri]?
	| ':' [\p{L}_] [\p{L}\p{N}_]* [?!=]? | ':"' (~["\\] | '\\' .)* '"'? | '?' [a-zA-Z] {_input.LA(1) < 'a' || _input.LA(1) > 'z'}?
	| 'true' | 'false' | 'nil';

Keyword : 'BEGIN' | 'END' | 'alias' | 'and' | 'begin' | 'break' | 'case' | 'class' | 'def' | 'defined?' | 'do'
	| 'else' | 'elsif' | 'end' | 'ensure' | 'for' | 'if' | 'in' | 'module' | 'next' | 'not' | 'or' | 'redo'
	| 'rescue' | 'retry' | 'return' | 'self' | 'super' | 'then' | 'undef' | 'unless' | 'until' | 'when'
	| 'while' | 'yield' | '__FILE__' | '__LINE__' | '__ENCODING__' | '__method__' | 'require'
	| 'require_relative' | 'include' | 'extend' | 'attr_reader' | 'attr_writer' | 'attr_accessor' | 'private'
	| 'protected' | 'public' | 'raise' | 'lambda' | 'proc' | 'puts';

Identifier : ('@' '@'? | '$')? [\p{L}_] [\p{L}\p{N}_]* [?!]? | '$' [0-9!@&`'+~=/\\,;.<>_*$?:"];

Whitespace : [ \t\r\n\f]+;

LineComment : '#' ~[\r\n]*;

BlockComment : {getCharPositionInLine() == 0}? '=begin' .*? ('\n=end' ~[\r\n]* | EOF);

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}\\];

Other : . -> type(Punctuation);
