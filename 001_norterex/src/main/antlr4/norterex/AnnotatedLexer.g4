/*
 * Gettext catalogues, for AnnotatedMapper (*.po, *.pot). Token types are numbered as AnnotatedMapper
 * maps them: #: references, #, flags and #| previous strings are annotations, the other # lines
 * comments, and msgid/msgstr/msgctxt keywords; strings have their own mode with escapes apart, and a
 * character no rule knows, or a line end inside a string, is invalid.
 */
lexer grammar AnnotatedLexer;

tokens { Comment, Annotation, Keyword, StringStart, Whitespace, Invalid, StringContent, StringEnd, Escape,
	StringInvalid }

Annotation : '#' [:,|] ~[\r\n]*;

Comment : '#' ~[\r\n]*;

Keyword : 'msgctxt' | 'msgid' | 'msgid_plural' | 'msgstr' ('[' [0-9]+ ']')?;

StringStart : '"' -> pushMode(STRING);

Whitespace : [ \t\r\n\f]+;

Other : . -> type(Invalid);

mode STRING;

StringEnd : '"' -> popMode;

Escape : '\\' ~[\r\n]?;

StringContent : ~["\\\r\n]+;

StringInvalid : ('\r'? '\n' | '\r') -> popMode;
