/*
 * Windows batch files, for ParameterTokenizer (*.bat, *.cmd). Token types are numbered as
 * ParameterTokenizer maps them: %1, %~dp0 and /switches are parameters, %NAME%, !NAME! and %%i
 * variables, REM and :: lines comments; quoted strings have their own mode, in which parameters and
 * variables keep their kinds. Batch ignores case, and so does this lexer.
 */
lexer grammar ParameterLexer;

options { caseInsensitive = true; }

tokens { Comment, Parameter, Variable, StringStart, Literal, Punctuation, Keyword, Identifier, Whitespace, StringEnd,
	StringParameter, StringVariable, StringContent }

Comment : 'rem' ([ \t] ~[\r\n]*)? | '::' ~[\r\n]*;

Parameter : '%' ('~' [a-z$:]*)? [0-9*] | '/' [a-z?] {_input.LA(1) < 'a' || _input.LA(1) > 'z'}?;

Variable : '%' [a-z_] ~[%\r\n ]* '%' | '!' [a-z_] ~[!\r\n ]* '!' | '%%' '~'? [a-z];

StringStart : '"' -> pushMode(STRING);

Literal : [0-9]+;

Punctuation : [@:%!|&<>()=,;+\-*/^.\\[\]{}?'`~];

Keyword : 'echo' | 'set' | 'setlocal' | 'endlocal' | 'if' | 'else' | 'for' | 'in' | 'do' | 'goto' | 'call' | 'exit'
	| 'not' | 'exist' | 'defined' | 'errorlevel' | 'equ' | 'neq' | 'lss' | 'leq' | 'gtr' | 'geq' | 'shift'
	| 'pause' | 'cd' | 'chdir' | 'pushd' | 'popd' | 'start' | 'title' | 'cls' | 'copy' | 'xcopy' | 'del' | 'erase'
	| 'move' | 'ren' | 'mkdir' | 'md' | 'rmdir' | 'rd' | 'dir' | 'type' | 'choice' | 'enabledelayedexpansion'
	| 'enableextensions' | 'off' | 'on' | 'nul' | 'con' | 'eof';

Identifier : [\p{L}_] [\p{L}\p{N}_.\-$#]*;

Whitespace : [ \t\r\n\f]+;

Other : . -> type(Punctuation);

mode STRING;

StringEnd : '"' -> popMode;

StringParameterRef : '%' ('~' [a-z$:]*)? [0-9*] -> type(StringParameter);

StringVariableRef : ('%' [a-z_] ~[%"\r\n]* '%' | '!' [a-z_] ~[!"\r\n]* '!' | '%%' '~'? [a-z]) -> type(StringVariable);

StringContent : ~["%!\r\n]+ | [%!];

StringNewline : ('\r'? '\n' | '\r') -> type(Whitespace), popMode;
