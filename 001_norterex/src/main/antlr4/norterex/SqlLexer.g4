/*
 * SQL, for SqlTokenMapper, which SyntaxHighlighter registers for *.sql. Token types are numbered as
 * SqlTokenMapper maps them: a "#!" first line or a psql meta-command (a line starting with a
 * backslash) is the pragma kind, and "--" and block comments are the two comment kinds. SQL ignores
 * case, and so does this lexer; data types lex as keywords, since the mapper has no type kind.
 */
lexer grammar SqlLexer;

options { caseInsensitive = true; }

tokens { Pragma, String, Literal, Punctuation, Keyword, Identifier, Whitespace, LineComment, BlockComment }

Pragma : {getCharIndex() == 0}? '#!' ~[\r\n]* | {getCharPositionInLine() == 0}? '\\' ~[\r\n]*;

String : [nexb]? '\'' (~'\'' | '\'\'')* '\''? | '$' [a-z_]* '$' .*? ('$' [a-z_]* '$' | EOF);

Literal : [0-9]+ ('.' [0-9]*)? ('e' [+-]? [0-9]+)? | '.' [0-9]+ ('e' [+-]? [0-9]+)? | '0x' [0-9a-f]+ | 'true'
	| 'false' | 'null';

Punctuation : [+\-*/%&|^<>=!~:;,.()[\]{}@?];

Keyword : 'add' | 'all' | 'alter' | 'and' | 'any' | 'as' | 'asc' | 'begin' | 'between' | 'by' | 'case' | 'cascade'
	| 'check' | 'column' | 'commit' | 'constraint' | 'create' | 'cross' | 'database' | 'default' | 'delete'
	| 'desc' | 'distinct' | 'drop' | 'else' | 'end' | 'except' | 'exec' | 'exists' | 'foreign' | 'from' | 'full'
	| 'function' | 'grant' | 'group' | 'having' | 'if' | 'in' | 'index' | 'inner' | 'insert' | 'intersect'
	| 'into' | 'is' | 'join' | 'key' | 'left' | 'like' | 'limit' | 'not' | 'offset' | 'on' | 'or' | 'order'
	| 'outer' | 'primary' | 'procedure' | 'references' | 'replace' | 'return' | 'returns' | 'revoke' | 'right'
	| 'rollback' | 'schema' | 'select' | 'set' | 'table' | 'then' | 'top' | 'transaction' | 'trigger' | 'truncate'
	| 'union' | 'unique' | 'update' | 'use' | 'using' | 'values' | 'view' | 'when' | 'where' | 'with'
	| 'declare' | 'language' | 'over' | 'partition' | 'window' | 'returning' | 'conflict' | 'do' | 'nothing'
	| 'int' | 'integer' | 'smallint' | 'bigint' | 'decimal' | 'numeric' | 'real' | 'float' | 'double'
	| 'precision' | 'char' | 'varchar' | 'nvarchar' | 'text' | 'date' | 'time' | 'timestamp' | 'boolean' | 'blob'
	| 'serial' | 'count' | 'sum' | 'avg' | 'min' | 'max' | 'coalesce' | 'cast';

Identifier : [\p{L}_@#] [\p{L}\p{N}_$#@]* | '"' (~'"' | '""')* '"'? | '`' ~'`'* '`'? | '[' ~[\]\r\n]* ']';

Whitespace : [ \t\r\n\f]+;

LineComment : '--' ~[\r\n]* | '#' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);
