/*
 * Rust, for RustTokenMapper, which SyntaxHighlighter registers for *.rs, *.rc and *.rust. Token types
 * are numbered as RustTokenMapper maps them: attributes (#[...], #![...]) are the pragma kind.
 */
lexer grammar RustLexer;

tokens { Pragma, String, Literal, Punctuation, Type, Keyword, Identifier, Whitespace, LineComment, BlockComment }

Pragma : '#' '!'? '[' (~[\]"] | '"' (~["\\] | '\\' .)* '"')* ']'?;

String : 'b'? '"' (~["\\] | '\\' .)* '"'? | 'b'? 'r"' .*? ('"' | EOF) | 'b'? 'r#"' .*? ('"#' | EOF)
	| 'b'? 'r##"' .*? ('"##' | EOF) | 'b'? 'r###"' .*? ('"###' | EOF)
	| 'b'? '\'' (~['\\\r\n] | '\\' ('u{' [0-9a-fA-F]+ '}' | 'x' [0-9a-fA-F] [0-9a-fA-F] | .)) '\'';

Literal : '0' [xXoObB] [0-9a-fA-F_]+ IntSuffix? | [0-9] [0-9_]* ('.' [0-9] [0-9_]*)? ([eE] [+-]? [0-9_]+)?
	(IntSuffix | 'f32' | 'f64')? | 'true' | 'false';

fragment IntSuffix : [iu] ('8' | '16' | '32' | '64' | '128' | 'size');

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}@#$];

Type : [iu] ('8' | '16' | '32' | '64' | '128' | 'size') | 'f32' | 'f64' | 'bool' | 'char' | 'str' | 'String' | 'Self'
	| 'Vec' | 'Option' | 'Result' | 'Box' | 'Rc' | 'Arc' | 'HashMap' | 'HashSet' | 'Some' | 'None' | 'Ok' | 'Err';

Keyword : 'as' | 'async' | 'await' | 'break' | 'const' | 'continue' | 'crate' | 'dyn' | 'else' | 'enum' | 'extern'
	| 'fn' | 'for' | 'if' | 'impl' | 'in' | 'let' | 'loop' | 'match' | 'mod' | 'move' | 'mut' | 'pub' | 'ref'
	| 'return' | 'self' | 'static' | 'struct' | 'super' | 'trait' | 'type' | 'union' | 'unsafe' | 'use'
	| 'where' | 'while' | 'yield' | [\p{L}_] [\p{L}\p{N}_]* '!';

Identifier : 'r#'? [\p{L}_] [\p{L}\p{N}_]* | '\'' [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF);

Other : . -> type(Punctuation);
