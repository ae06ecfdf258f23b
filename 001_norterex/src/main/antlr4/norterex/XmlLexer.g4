/*
 * XML, for XmlTokenMapper, which SyntaxHighlighter registers for *.xml, *.svg, *.plist, *.csproj and
 * the like. Token types are numbered as XmlTokenMapper maps them: tag names are tags, <?...?> and
 * <!DOCTYPE ...> tags too, CDATA sections plain text and &entities; escapes. The Reserved types are
 * declared only to keep that numbering and are never produced.
 */
lexer grammar XmlLexer;

tokens { ProcessingInstruction, Comment, TagOpen, Text, Whitespace, EntityRef, Reserved7, Doctype, TagWhitespace,
	TagClose, Reserved11, AttributeName, Equals, AttributeWhitespace, Reserved15, AttributeValue, Reserved17,
	Reserved18, Reserved19, Reserved20, TagName, CData }

ProcessingInstruction : '<?' .*? ('?>' | EOF);

Comment : '<!--' .*? ('-->' | EOF);

CData : '<![CDATA[' .*? (']]>' | EOF);

Doctype : '<!' [a-zA-Z] ('[' .*? ']' | ~[>[])* '>'?;

TagOpen : '<' '/'? -> pushMode(TAG);

EntityRef : '&' ('#' [0-9]+ | '#x' [0-9a-fA-F]+ | [\p{L}_:] [\p{L}\p{N}_:.\-]*) ';';

Whitespace : [ \t\r\n\f]+;

Text : ~[<& \t\r\n\f]+;

Other : . -> type(Text);

mode TAG;

TagName : [\p{L}_:] [\p{L}\p{N}_:.\-]* -> mode(ATTRIBUTES);

TagWhitespace : [ \t\r\n\f]+;

TagEnd : ('/'? '>') -> type(TagClose), popMode;

TagOther : . -> type(TagClose);

mode ATTRIBUTES;

AttributeName : [\p{L}_:] [\p{L}\p{N}_:.\-]*;

Equals : '=';

AttributeValue : '"' ~'"'* '"'? | '\'' ~'\''* '\''?;

AttributeWhitespace : [ \t\r\n\f]+;

AttributesEnd : ('/'? '>') -> type(TagClose), popMode;

AttributesOther : . -> type(TagClose);
