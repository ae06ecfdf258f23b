/*
 * VHDL, for VhdlTokenMapper, which SyntaxHighlighter registers for *.vhd and *.vhdl. Rules and token
 * types are those of the former generated VhdlLexer, so that String=1 ... BlockComment=8 as the mapper
 * expects. VHDL ignores case, and so does this lexer. Punctuation takes every character that starts
 * no other token, so that any input lexes.
 */
lexer grammar VhdlLexer;

options { caseInsensitive = true; }

String : '"' (StringChar2 | EscapedChar)* '"'? | '\'' StringChar1 '\'' | [box] '"' EscapedCharHex* '"'?;

fragment StringChar1 : ~[\r\n];

fragment StringChar2 : ~["\r\n];

fragment EscapedChar : '""';

fragment EscapedCharHex : [0-9a-f_];

Number : DecimalNumber | HexNumber;

fragment DecimalNumber : Digit (Digit | '_')* ('.' Digit (Digit | '_')*)? ('e' [+-]? Digit+)?;

fragment HexNumber : Digit+ '#' [0-9a-f_.]+ '#' ('e' [+-]? Digit+)?;

fragment IdentifierNonDigit : [\p{L}_];

fragment Digit : [0-9];

Punctuation : ~["0-9 \t\r\n\f\p{L}_];

Keyword : 'abs' | 'access' | 'after' | 'alias' | 'all' | 'and' | 'architecture' | 'array' | 'assert' | 'attribute'
	| 'begin' | 'block' | 'body' | 'buffer' | 'bus' | 'case' | 'component' | 'configuration' | 'constant'
	| 'context' | 'disconnect' | 'downto' | 'else' | 'elsif' | 'end' | 'entity' | 'exit' | 'file' | 'for'
	| 'function' | 'generate' | 'generic' | 'group' | 'guarded' | 'if' | 'impure' | 'in' | 'inertial' | 'inout'
	| 'is' | 'label' | 'library' | 'linkage' | 'literal' | 'loop' | 'map' | 'mod' | 'nand' | 'new' | 'next'
	| 'nor' | 'not' | 'null' | 'of' | 'on' | 'open' | 'or' | 'others' | 'out' | 'package' | 'port' | 'postponed'
	| 'procedure' | 'process' | 'protected' | 'pure' | 'range' | 'record' | 'register' | 'reject' | 'rem'
	| 'report' | 'return' | 'rol' | 'ror' | 'select' | 'severity' | 'shared' | 'signal' | 'sla' | 'sll' | 'sra'
	| 'srl' | 'subtype' | 'then' | 'to' | 'transport' | 'type' | 'unaffected' | 'units' | 'until' | 'use'
	| 'variable' | 'wait' | 'when' | 'while' | 'with' | 'xnor' | 'xor' | 'std_logic' | 'std_logic_vector'
	| 'std_ulogic' | 'std_ulogic_vector' | 'signed' | 'unsigned' | 'integer' | 'natural' | 'positive' | 'boolean'
	| 'bit' | 'bit_vector' | 'string' | 'character' | 'real' | 'time' | 'true' | 'false' | 'rising_edge'
	| 'falling_edge';

Identifier : IdentifierNonDigit (IdentifierNonDigit | Digit)* | '\\' ~[\\\r\n]* '\\'?;

Whitespace : [ \t\r\n\f]+;

LineComment : '--' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);
