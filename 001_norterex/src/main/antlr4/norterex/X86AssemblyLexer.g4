/*
 * x86 assembly (NASM, MASM and GAS syntax), for X86AssemblyTokenMapper, which SyntaxHighlighter registers for
 * *.asm. Token types are numbered as X86AssemblyTokenMapper maps them: registers are the variable kind, operand
 * sizes and data definitions the type kind, directives the pragma kind and instructions keywords.
 * Assembly ignores case, and so does this lexer.
 */
lexer grammar X86AssemblyLexer;

options { caseInsensitive = true; }

tokens { String, Literal, Punctuation, Keyword, Variable, Type, Pragma, Identifier, Whitespace, Comment }

String : '"' (~["\\\r\n] | '\\' .)* '"'? | '\'' ~['\r\n]* '\''? | '`' (~[`\\\r\n] | '\\' .)* '`'?;

Literal : '0' [xbo] [0-9a-f_]+ | '$' [0-9] [0-9a-f_]* | [0-9] [0-9a-f_]* [hqob]? | [0-9]+ '.' [0-9]+ ('e' [+-]? [0-9]+)?
	| '$' '0' [x] [0-9a-f]+ | '$' [0-9]+;

Punctuation : [+\-*/%&|^<>=!~?:,.()[\]{}$@];

Keyword : 'mov' | 'movzx' | 'movsx' | 'movsxd' | 'lea' | 'push' | 'pop' | 'add' | 'sub' | 'mul' | 'imul' | 'div'
	| 'idiv' | 'inc' | 'dec' | 'neg' | 'not' | 'and' | 'or' | 'xor' | 'shl' | 'shr' | 'sal' | 'sar' | 'rol'
	| 'ror' | 'cmp' | 'test' | 'jmp' | 'je' | 'jne' | 'jz' | 'jnz' | 'jg' | 'jge' | 'jl' | 'jle' | 'ja' | 'jae'
	| 'jb' | 'jbe' | 'jc' | 'jnc' | 'jo' | 'jno' | 'js' | 'jns' | 'call' | 'ret' | 'leave' | 'enter' | 'nop'
	| 'int' | 'syscall' | 'sysenter' | 'hlt' | 'cli' | 'sti' | 'cld' | 'std' | 'loop' | 'rep' | 'repe' | 'repne'
	| 'movs' | 'movsb' | 'movsw' | 'movsd' | 'movsq' | 'stosb' | 'stosd' | 'lodsb' | 'cmpsb' | 'scasb' | 'xchg'
	| 'cmove' | 'cmovne' | 'sete' | 'setne' | 'cbw' | 'cwd' | 'cdq' | 'cqo' | 'adc' | 'sbb' | 'bt' | 'bswap'
	| 'movq' | 'movd' | 'movaps' | 'movups' | 'addps' | 'mulps' | 'xorps' | 'pxor' | 'iret' | 'lock'
	| 'movl' | 'movb' | 'movw' | 'addl' | 'addq' | 'subl' | 'subq' | 'pushq' | 'pushl' | 'popq' | 'popl' | 'leaq'
	| 'leal' | 'cmpl' | 'cmpq' | 'testl' | 'testq' | 'xorl' | 'xorq' | 'andl' | 'andq' | 'orl' | 'orq' | 'callq'
	| 'retq' | 'incl' | 'decl' | 'imull' | 'shrl' | 'shll';

Variable : '%'? ([re]? [abcd] 'x' | [abcd] [lh] | [re]? ('si' | 'di' | 'sp' | 'bp' | 'ip') | [sd] 'il' | [bs] 'pl'
	| 'r' ('8' | '9' | '10' | '11' | '12' | '13' | '14' | '15') [dwb]? | [xyz] 'mm' [0-9]+ | 'st' [0-7]?
	| [cdefgs] 's' | 'cr' [0-8] | 'dr' [0-7] | 'rflags' | 'eflags');

Type : 'byte' | 'word' | 'dword' | 'qword' | 'tword' | 'oword' | 'yword' | 'zword' | 'ptr' | 'short' | 'near'
	| 'far' | 'db' | 'dw' | 'dd' | 'dq' | 'dt' | 'do' | 'resb' | 'resw' | 'resd' | 'resq' | 'rest' | 'times' | 'equ';

Pragma : '%' [a-z_]+ | '.' [a-z_] [a-z0-9_]* | 'section' | 'segment' | 'global' | 'extern' | 'bits' | 'org'
	| 'default' | 'align' | 'proc' | 'endp' | 'ends' | 'end' | 'model' | 'include' | 'macro' | 'endm'
	| 'public' | 'assume';

Identifier : [\p{L}_.?@$] [\p{L}\p{N}_.?@$#~]*;

Whitespace : [ \t\r\n\f]+;

Comment : ';' ~[\r\n]* | '#' ~[\r\n]* | '//' ~[\r\n]* | '/*' .*? ('*/' | EOF);

Other : . -> type(Punctuation);
