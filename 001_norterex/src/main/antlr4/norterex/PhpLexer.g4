/*
 * PHP, for PhpTokenMaker (*.php, *.phtml, ...). Token types are numbered as PhpTokenMaker maps them:
 * the HTML around the code has tag and attribute modes, and the code between <?php and ?> is lexed in
 * its own mode with its own types ($variables lex as identifiers, operators as code). The Reserved
 * types are declared only to keep that numbering and are never produced.
 */
lexer grammar PhpLexer;

options { caseInsensitive = true; }

tokens { PhpOpen, HtmlComment, Doctype, TagOpen, Text, Whitespace, EntityRef, TagClose, TagName, TagWhitespace,
	Equals, Reserved12, AttributeName, Reserved14, AttributeWhitespace, Reserved16, AttributeValue,
	AttributeValueUnquoted, Reserved19, PhpClose, Reserved21, PhpPunctuation, PhpLineComment, PhpBlockComment,
	PhpString, PhpLiteral, PhpKeyword, PhpIdentifier, PhpWhitespace }

PhpOpen : ('<?php' | '<?=' | '<?') -> pushMode(PHP);

HtmlComment : '<!--' .*? ('-->' | EOF);

Doctype : '<!' .*? ('>' | EOF);

TagOpen : '<' '/'? -> pushMode(TAG);

EntityRef : '&' ('#' [0-9]+ | '#x' [0-9a-f]+ | [a-z] [a-z0-9]*) ';'?;

Whitespace : [ \t\r\n\f]+;

Text : ~[<& \t\r\n\f]+;

Other : . -> type(Text);

mode TAG;

TagName : [a-z] [a-z0-9:_.\-]* -> mode(ATTRIBUTES);

TagWhitespace : [ \t\r\n\f]+;

TagEnd : ('/'? '>') -> type(TagClose), popMode;

TagOther : . -> type(Text);

mode ATTRIBUTES;

AttributeValueUnquoted : {_input.LA(-1) == '='}? ~[ \t\r\n\f"'<>=`]+;

AttributeName : ~[ \t\r\n\f"'<>/=]+;

Equals : '=';

AttributeValue : '"' ~'"'* '"'? | '\'' ~'\''* '\''?;

AttributeWhitespace : [ \t\r\n\f]+;

AttributesEnd : ('/'? '>') -> type(TagClose), popMode;

AttributesOther : . -> type(Text);

mode PHP;

PhpClose : '?>' -> popMode;

PhpLineComment : ('//' | '#') (~[\r\n?] | '?' {_input.LA(1) != '>'}?)*;

PhpBlockComment : '/*' .*? ('*/' | EOF);

PhpString : '"' (~["\\] | '\\' .)* '"'? | '\'' (~['\\] | '\\' .)* '\''?;

PhpLiteral : '0x' [0-9a-f_]+ | '0b' [01_]+ | ([0-9] [0-9_]* ('.' [0-9_]*)? | '.' [0-9]+) ('e' [+-]? [0-9]+)? | 'true'
	| 'false' | 'null';

PhpKeyword : 'abstract' | 'and' | 'array' | 'as' | 'break' | 'callable' | 'case' | 'catch' | 'class' | 'clone'
	| 'const' | 'continue' | 'declare' | 'default' | 'do' | 'echo' | 'else' | 'elseif' | 'empty' | 'enddeclare'
	| 'endfor' | 'endforeach' | 'endif' | 'endswitch' | 'endwhile' | 'enum' | 'extends' | 'final' | 'finally'
	| 'fn' | 'for' | 'foreach' | 'function' | 'global' | 'goto' | 'if' | 'implements' | 'include'
	| 'include_once' | 'instanceof' | 'insteadof' | 'interface' | 'isset' | 'list' | 'match' | 'namespace'
	| 'new' | 'or' | 'print' | 'private' | 'protected' | 'public' | 'readonly' | 'require' | 'require_once'
	| 'return' | 'static' | 'switch' | 'throw' | 'trait' | 'try' | 'unset' | 'use' | 'var' | 'while' | 'xor'
	| 'yield' | 'int' | 'float' | 'bool' | 'string' | 'void' | 'mixed' | 'never' | 'object' | 'iterable' | 'self'
	| 'parent';

PhpIdentifier : '$'* [\p{L}_] [\p{L}\p{N}_]*;

PhpWhitespace : [ \t\r\n\f]+;

PhpPunctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}@$\\`];

PhpOther : . -> type(PhpPunctuation);
