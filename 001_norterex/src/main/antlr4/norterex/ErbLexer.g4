/*
 * ERB templates, for ErbMapper (*.erb). Token types are numbered as ErbMapper maps them: the
 * HTML has tag and attribute modes, and the Ruby code between <% and %> is lexed in its own mode, in
 * which ErbMapper colours strings, numbers and punctuation and shows the rest as plain text; <%# %>
 * and <!-- --> are comments. The Reserved types are declared only to keep that numbering and are never
 * produced.
 */
lexer grammar ErbLexer;

tokens { ErbOpen, TagOpen, EndTagOpen, Comment, Doctype, Reserved6, Text, Reserved8, EntityRef, Reserved10,
	Whitespace, Equals, AttributeName, TagClose, TagWhitespace, TagSlashClose, AttributeValue,
	AttributeValueUnquoted, Reserved19, Reserved20, TagName, RubyCode, ErbClose, RubyString, RubyPunctuation,
	RubyLiteral, Reserved27, Reserved28, RubyWhitespace, Reserved30, Reserved31, Reserved32, Reserved33,
	Reserved34, Reserved35, Reserved36, Reserved37, Reserved38, Reserved39, Reserved40, Reserved41,
	Reserved42 }

Comment : '<%#' .*? ('%>' | EOF) | '<!--' .*? ('-->' | EOF);

ErbOpen : ('<%' | '<%=' | '<%-' | '<%==') -> pushMode(ERB);

Doctype : '<!' .*? ('>' | EOF);

TagOpen : '<' -> pushMode(TAG);

EndTagOpen : '</' -> pushMode(TAG);

EntityRef : '&' ('#' [0-9]+ | '#' [xX] [0-9a-fA-F]+ | [a-zA-Z] [a-zA-Z0-9]*) ';'?;

Whitespace : [ \t\r\n\f]+;

Text : ~[<& \t\r\n\f]+;

Other : . -> type(Text);

mode TAG;

TagName : [a-zA-Z] [a-zA-Z0-9:_.\-]* -> mode(ATTRIBUTES);

TagErbOpen : ('<%' | '<%=' | '<%-' | '<%==') -> type(ErbOpen), pushMode(ERB);

TagWhitespace : [ \t\r\n\f]+;

TagClose : '>' -> popMode;

TagSlashClose : '/>' -> popMode;

TagOther : . -> type(Text);

mode ATTRIBUTES;

AttributeErbOpen : ('<%' | '<%=' | '<%-' | '<%==') -> type(ErbOpen), pushMode(ERB);

AttributeValueUnquoted : {_input.LA(-1) == '='}? ~[ \t\r\n\f"'<>=`]+;

AttributeName : ~[ \t\r\n\f"'<>/=]+;

Equals : '=';

AttributeValue : '"' ~'"'* '"'? | '\'' ~'\''* '\''?;

AttributeWhitespace : [ \t\r\n\f]+ -> type(TagWhitespace);

AttributesClose : [>] -> type(TagClose), popMode;

AttributesSlashClose : [/] [>] -> type(TagSlashClose), popMode;

AttributesOther : . -> type(Text);

mode ERB;

ErbClose : ('%>' | '-%>') -> popMode;

RubyString : '"' (~["\\] | '\\' .)* '"'? | '\'' (~['\\] | '\\' .)* '\''?;

RubyLiteral : ([0-9] [0-9_]* ('.' [0-9]+)? | ':' [a-zA-Z_] [a-zA-Z0-9_]* [?!]?) | 'true' | 'false' | 'nil';

RubyCode : ('@' '@'? | '$')? [\p{L}_] [\p{L}\p{N}_]* [?!]?;

RubyWhitespace : [ \t\r\n\f]+;

RubyPunctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}#\\];

RubyOther : . -> type(RubyCode);
