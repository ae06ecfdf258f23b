/*
 * Swift, for SwiftTokenMapper, which SyntaxHighlighter registers for *.swift. Token types are numbered
 * as SwiftTokenMapper maps them: attributes and compiler directives (@name, #name) are the first
 * identifier kind, and the standard types lex as types.
 */
lexer grammar SwiftLexer;

tokens { String, Literal, Punctuation, Attribute, Type, Keyword, Identifier, Whitespace, LineComment,
	BlockComment }

String : '#'* '"""' .*? ('"""' '#'* | EOF) | '#'* '"' (~["\\\r\n] | '\\' .)* ('"' '#'*)?;

Literal : '0' [xXoObB] [0-9a-fA-F_]+ | ([0-9] [0-9_]* ('.' [0-9] [0-9_]*)?) ([eE] [+-]? [0-9_]+)? | 'true' | 'false'
	| 'nil';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}\\];

Attribute : [@#] [\p{L}_] [\p{L}\p{N}_]*;

Type : 'Int' | 'Int8' | 'Int16' | 'Int32' | 'Int64' | 'UInt' | 'UInt8' | 'UInt16' | 'UInt32' | 'UInt64' | 'Float'
	| 'Double' | 'Bool' | 'String' | 'Character' | 'Array' | 'Dictionary' | 'Set' | 'Optional' | 'Any'
	| 'AnyObject' | 'Void' | 'Never' | 'Self' | 'Result' | 'Error';

Keyword : 'associatedtype' | 'class' | 'deinit' | 'enum' | 'extension' | 'fileprivate' | 'func' | 'import'
	| 'init' | 'inout' | 'internal' | 'let' | 'open' | 'operator' | 'private' | 'protocol' | 'public' | 'rethrows'
	| 'static' | 'struct' | 'subscript' | 'typealias' | 'var' | 'break' | 'case' | 'continue' | 'default'
	| 'defer' | 'do' | 'else' | 'fallthrough' | 'for' | 'guard' | 'if' | 'in' | 'repeat' | 'return' | 'switch'
	| 'where' | 'while' | 'as' | 'catch' | 'is' | 'self' | 'super' | 'throw' | 'throws' | 'try' | 'async'
	| 'await' | 'some' | 'any' | 'mutating' | 'override' | 'final' | 'lazy' | 'weak' | 'unowned' | 'convenience'
	| 'required' | 'get' | 'set' | 'willSet' | 'didSet' | 'actor' | 'nonisolated';

Identifier : [\p{L}_] [\p{L}\p{N}_]* | '`' ~[`\r\n]* '`'? | '$' [0-9]+;

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF);

Other : . -> type(Punctuation);
