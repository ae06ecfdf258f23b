/*
 * Forth, for MinimalMapper (*.forth, *.fs). Token types are numbered as MinimalMapper maps them.
 * Words are runs of non-blank characters; numbers and string words lex as literals.
 */
lexer grammar MinimalLexer;

tokens { Literal, Punctuation, Identifier, Whitespace, LineComment, BlockComment }

Literal : '-'? [0-9] [0-9.]* | [$#%&] '-'? [0-9a-fA-F]+ | '\'' ~[ \t\r\n] '\''
	| [.sScC] '"' ~'"'* '"'? | '.(' ~')'* ')'? | 'abort"' ~'"'* '"'?;

Punctuation : [:;,.@!+\-*/<>='()[\]{}?#]+;

LineComment : '\\' ([ \t] ~[\r\n]*)?;

BlockComment : '(' [ \t\r\n] ~')'* ')'?;

Identifier : ~[ \t\r\n\f]+;

Whitespace : [ \t\r\n\f]+;
