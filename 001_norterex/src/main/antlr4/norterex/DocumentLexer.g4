/*
 * HTML, for DocumentMapper (*.htm, *.html, *.xhtml). Token types are numbered as DocumentMapper maps
 * them: tags and attributes have their own modes, the content of <script> elements is lexed as
 * JavaScript with its own types and that of <style> elements as plain text. The Reserved types are
 * declared only to keep that numbering and are never produced.
 */
lexer grammar DocumentLexer;

tokens { TagOpen, Comment, Doctype, EndTagOpen, Text, Whitespace, EntityRef, Reserved8, TagWhitespace,
	AttributeName, TagName, Reserved12, AttributeWhitespace, Reserved14, TagClose, TagSlashClose, Reserved17, Equals,
	Reserved19, Reserved20, Reserved21, AttributeValue, Reserved23, AttributeValueUnquoted, Reserved25, Reserved26,
	Reserved27, Reserved28, StyleContent, ScriptOther, ScriptString, ScriptLiteral, ScriptType, ScriptKeyword,
	ScriptIdentifier, ScriptLineComment, ScriptBlockComment, ScriptWhitespace, ScriptPunctuation }

@members {
	/** Whether the tag being lexed is an end tag, and its lower-case name. */
	private boolean endTag;
	private String tagName = "";

	/** Leaves a tag; after a <script> or <style> start tag its content follows in its own mode. */
	private void closeTag(boolean selfClosing) {
		popMode();
		if (!endTag && !selfClosing) {
			if (tagName.equals("script")) pushMode(SCRIPT);
			else if (tagName.equals("style")) pushMode(STYLE);
		}
	}

	/** Whether the input just ahead is the given (lower-case) tag name, in any case. */
	private boolean ahead(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (Character.toLowerCase(_input.LA(i + 1)) != name.charAt(i)) return false;
		}
		return true;
	}
}

Comment : '<!--' .*? ('-->' | EOF);

Doctype : '<!' .*? ('>' | EOF) | '<?' .*? ('>' | EOF);

TagOpen : '<' { endTag = false; tagName = ""; } -> pushMode(TAG);

EndTagOpen : '</' { endTag = true; tagName = ""; } -> pushMode(TAG);

EntityRef : '&' ('#' [0-9]+ | '#' [xX] [0-9a-fA-F]+ | [a-zA-Z] [a-zA-Z0-9]*) ';'?;

Whitespace : [ \t\r\n\f]+;

Text : ~[<& \t\r\n\f]+;

Other : . -> type(Text);

mode TAG;

TagName : [a-zA-Z] [a-zA-Z0-9:_.\-]* { tagName = getText().toLowerCase(); } -> mode(ATTRIBUTES);

TagWhitespace : [ \t\r\n\f]+;

TagClose : '>' { closeTag(false); };

TagSlashClose : '/>' { closeTag(true); };

TagOther : . -> type(Text);

mode ATTRIBUTES;

AttributeValueUnquoted : {_input.LA(-1) == '='}? ~[ \t\r\n\f"'<>=`]+;

AttributeName : ~[ \t\r\n\f"'<>/=]+;

Equals : '=';

AttributeValue : '"' ~'"'* '"'? | '\'' ~'\''* '\''?;

AttributeWhitespace : [ \t\r\n\f]+;

AttributesClose : [>] { closeTag(false); } -> type(TagClose);

AttributesSlashClose : [/] [>] { closeTag(true); } -> type(TagSlashClose);

AttributesOther : . -> type(Text);

mode SCRIPT;

ScriptEnd : '</' {ahead("script")}? { endTag = true; } -> type(EndTagOpen), mode(TAG);

ScriptString : '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' (~['\\\r\n] | '\\' .)* '\''? | '`' (~[`\\] | '\\' .)* '`'?;

ScriptLiteral : '0' [xX] [0-9a-fA-F]+ | ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)? | 'true' | 'false'
	| 'null' | 'undefined';

ScriptType : 'Array' | 'Object' | 'String' | 'Number' | 'Boolean' | 'Date' | 'RegExp' | 'Map' | 'Set' | 'Promise';

ScriptKeyword : 'async' | 'await' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'continue' | 'debugger'
	| 'default' | 'delete' | 'do' | 'else' | 'export' | 'extends' | 'finally' | 'for' | 'function' | 'if'
	| 'import' | 'in' | 'instanceof' | 'let' | 'new' | 'of' | 'return' | 'super' | 'switch' | 'this' | 'throw'
	| 'try' | 'typeof' | 'var' | 'void' | 'while' | 'with' | 'yield';

ScriptIdentifier : [\p{L}_$] [\p{L}\p{N}_$]*;

ScriptLineComment : '//' ~[\r\n]*;

ScriptBlockComment : '/*' .*? ('*/' | EOF);

ScriptWhitespace : [ \t\r\n\f]+;

ScriptPunctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}];

ScriptOther : .;

mode STYLE;

StyleEnd : '</' {ahead("style")}? { endTag = true; } -> type(EndTagOpen), mode(TAG);

StyleContent : ~'<'+ | '<';
