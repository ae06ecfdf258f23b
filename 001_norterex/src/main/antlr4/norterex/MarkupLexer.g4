/*
 * Markdown, for MarkupTokenMaker (*.md). Token types are numbered as MarkupTokenMaker maps them:
 * fenced code blocks and `code` spans are code, # headings titles, > quotes and rules special, list
 * markers lists, links links, and **strong**, *emphasis*, ***both*** and ~~strike~~ styled text. The
 * Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar MarkupLexer;

tokens { FencedCode, Heading, Special, ListMarker, HtmlComment, InlineCode, Link, Strong, Emphasis, StrongEmphasis,
	Strikethrough, Reserved12, Reserved13, Reserved14, Reserved15, Reserved16, Reserved17, Reserved18, Escape,
	Text, Reserved21, Reserved22, Whitespace, Reserved24, Reserved25, Newline, Reserved27, Reserved28,
	Reserved29, Reserved30, Reserved31, Reserved32, Reserved33, Reserved34 }

@members {
	/** Whether the next character ends the line or the input. */
	private boolean atLineEnd() {
		int c = _input.LA(1);
		return c == '\n' || c == '\r' || c == -1;
	}

	/** Whether the character before the token is no letter or digit, so that _ may open emphasis. */
	private boolean afterNonWord() {
		return _input.index() == 0 || !Character.isLetterOrDigit(_input.LA(-1));
	}
}

FencedCode : {getCharPositionInLine() == 0}? [ ]* ('```' .*? ('\n' [ ]* '```' '`'* | EOF) | '~~~' .*? ('\n' [ ]* '~~~' '~'* | EOF));

Heading : {getCharPositionInLine() == 0}? '#'+ ([ \t] ~[\r\n]* | {atLineEnd()}?);

Special : {getCharPositionInLine() == 0}? ([ ]* '>'+ | ('---' '-'* | '***' '*'* | '___' '_'*) [ \t]* {atLineEnd()}?);

ListMarker : {getCharPositionInLine() == 0}? [ \t]* ([-*+] | [0-9]+ [.)]) [ \t] ('[' [ xX] ']' [ \t])?;

HtmlComment : '<!--' .*? ('-->' | EOF);

InlineCode : '`' ~[`\r\n]+ '`' | '``' .*? '``';

Link : '!'? '[' ~[\]\r\n]* '](' ~[)\r\n]* ')' | '[' ~[\]\r\n]* '][' ~[\]\r\n]* ']'
	| '<' [a-zA-Z] [a-zA-Z0-9+.\-]* ':' ~[ >\r\n]* '>' | '<' [a-zA-Z0-9._%+\-]+ '@' [a-zA-Z0-9.\-]+ '>'
	| {getCharPositionInLine() == 0}? '[' ~[\]\r\n]+ ']:' ~[\r\n]*;

Strong : '**' ~[* \t\r\n] ~[*\r\n]* '**' | {afterNonWord()}? '__' ~[_ \t\r\n] ~[_\r\n]* '__';

Emphasis : '*' ~[* \t\r\n] ~[*\r\n]* '*' | {afterNonWord()}? '_' ~[_ \t\r\n] ~[_\r\n]* '_';

StrongEmphasis : '***' ~[* \t\r\n] ~[*\r\n]* '***';

Strikethrough : '~~' ~[~\r\n]+ '~~';

Escape : '\\' [\\`*_{}[\]()#+\-.!|<>~"'];

Text : ~[ \t\r\n\\`*_[!<~]+;

Whitespace : [ \t\f]+;

Newline : [\r\n]+;

Other : . -> type(Text);
