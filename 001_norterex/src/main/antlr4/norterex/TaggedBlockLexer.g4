/*
 * Git configuration files, for TaggedBlockMapper (.gitconfig, config). Token types are numbered as
 * TaggedBlockMapper maps them: [section "subsection"] headers are tags, keys attribute names and
 * values attribute values; comments, subsections and quoted values are split into delimiters and
 * content, with escapes apart. A character no rule knows is invalid.
 */
lexer grammar TaggedBlockLexer;

tokens { SectionStart, CommentStart, Invalid, Whitespace, CommentContent, Section, SubsectionStart, SubsectionEnd,
	SubsectionEscape, SubsectionContent, Key, Equals, Value, ValueEscape, ValueQuoteStart, ValueQuoteEnd,
	ValueQuoteContent, ValueQuoteEscape }

SectionStart : '[' -> pushMode(SECTION);

CommentStart : [#;] -> pushMode(COMMENT);

Whitespace : [ \t\r\n\f]+;

Key : [A-Za-z0-9] [A-Za-z0-9\-.]*;

Equals : '=' -> pushMode(VALUE);

Other : . -> type(Invalid);

mode SECTION;

SectionEnd : [\]] -> type(Section), popMode;

SectionName : ~[\]" \t\r\n]+ -> type(Section);

SubsectionStart : '"' -> pushMode(SUBSECTION);

SectionWhitespace : [ \t]+ -> type(Whitespace);

SectionNewline : [\r\n] -> type(Whitespace), popMode;

mode SUBSECTION;

SubsectionEnd : '"' -> popMode;

SubsectionEscape : '\\' ~[\r\n]?;

SubsectionContent : ~["\\\r\n]+;

SubsectionNewline : [\r\n] -> type(Invalid), popMode, popMode;

mode COMMENT;

CommentContent : ~[\r\n]+ -> popMode;

CommentEnd : [\r\n]+ -> type(Whitespace), popMode;

mode VALUE;

ValueEnd : ('\r'? '\n' | '\r') -> type(Whitespace), popMode;

ValueWhitespace : [ \t]+ -> type(Whitespace);

ValueEscape : '\\' ('\r'? '\n' | .)?;

ValueQuoteStart : '"' -> pushMode(VALUE_QUOTE);

ValueComment : [#;] -> type(CommentStart), mode(COMMENT);

Value : ~[ \t\r\n"\\#;]+;

mode VALUE_QUOTE;

ValueQuoteEnd : '"' -> popMode;

ValueQuoteEscape : '\\' ('\r'? '\n' | .)?;

ValueQuoteContent : ~["\\\r\n]+;

ValueQuoteNewline : ('\r'? '\n' | '\r') -> type(Invalid), popMode, popMode;
