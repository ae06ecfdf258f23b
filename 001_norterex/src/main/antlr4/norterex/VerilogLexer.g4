/*
 * Verilog and SystemVerilog, for VerilogTokenMapper (*.v, *.vh, *.sv). Token types are numbered as
 * VerilogTokenMapper maps them: system tasks ($display) are the special kind, compiler directives
 * (`define) the code kind, attributes (* ... *) annotations, and a character no rule knows is Invalid.
 */
lexer grammar VerilogLexer;

tokens { String, Literal, SystemTask, Invalid, Keyword, Punctuation, Identifier, Directive, Attribute,
	Whitespace, LineComment, BlockComment }

String : '"' (~["\\\r\n] | '\\' .)* '"'?;

Literal : [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [+-]? [0-9_]+)? | ([0-9] [0-9_]*)? '\'' [sS]? [bBoOdDhH] [ \t]* [0-9a-fA-FxXzZ?_]+
	| '\'' [01xXzZ];

SystemTask : '$' [a-zA-Z_] [a-zA-Z0-9_$]*;

Keyword : 'always' | 'always_comb' | 'always_ff' | 'always_latch' | 'and' | 'assign' | 'automatic' | 'begin'
	| 'bit' | 'buf' | 'byte' | 'case' | 'casex' | 'casez' | 'class' | 'default' | 'defparam' | 'disable' | 'else'
	| 'end' | 'endcase' | 'endclass' | 'endfunction' | 'endgenerate' | 'endinterface' | 'endmodule'
	| 'endpackage' | 'endtask' | 'enum' | 'event' | 'for' | 'forever' | 'fork' | 'function' | 'generate'
	| 'genvar' | 'if' | 'import' | 'initial' | 'inout' | 'input' | 'int' | 'integer' | 'interface' | 'join'
	| 'localparam' | 'logic' | 'longint' | 'module' | 'nand' | 'negedge' | 'nor' | 'not' | 'or' | 'output'
	| 'package' | 'parameter' | 'posedge' | 'real' | 'reg' | 'repeat' | 'return' | 'shortint' | 'signed'
	| 'struct' | 'supply0' | 'supply1' | 'task' | 'time' | 'tri' | 'typedef' | 'unique' | 'unsigned' | 'void'
	| 'wait' | 'while' | 'wire' | 'xnor' | 'xor';

Punctuation : [+\-*/%&|^<>=!~?:;,.()[\]{}#@'];

Identifier : [\p{L}_] [\p{L}\p{N}_$]* | '\\' ~[ \t\r\n]+;

Directive : '`' [a-zA-Z_] [a-zA-Z0-9_]*;

Attribute : '(*' ~[)] .*? ('*)' | EOF);

Whitespace : [ \t\r\n\f]+;

LineComment : '//' ~[\r\n]*;

BlockComment : '/*' .*? ('*/' | EOF);

Other : . -> type(Invalid);
