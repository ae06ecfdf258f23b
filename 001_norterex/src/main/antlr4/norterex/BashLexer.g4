/*
 * Shell scripts (sh, bash, csh), for BashTokenMapper (*.sh, *.bash, *.bsh, *.csh). Token types are
 * numbered as BashTokenMapper maps them: a "#!" first line is the pragma, `...` command substitutions
 * are code, and "..." strings have their own mode in which $variables keep their kind; the commands in
 * $(...) are lexed as ordinary code, with parentheses counted so that the closing one ends the
 * substitution. The Reserved types are declared only to keep that numbering and are never produced.
 */
lexer grammar BashLexer;

tokens { Shebang, Comment, Backtick, Keyword, Escape, Invalid, Variable, SpecialVariable, SingleQuoteString,
	DoubleQuoteStart, AnsiCString, Reserved12, Reserved13, Punctuation, Reserved15, Number, Word, Whitespace,
	Newline, Operator, DoubleQuoteVariable, DoubleQuoteSpecialVariable, Reserved23, DoubleQuoteContent,
	CommandSubstitutionStart, Reserved26, Reserved27, Reserved28, Reserved29, DoubleQuoteEscape, DoubleQuoteEnd,
	Reserved32, Reserved33, Reserved34, Reserved35, Reserved36, Reserved37, Reserved38, Reserved39, Reserved40,
	Reserved41, Reserved42, Reserved43, Reserved44, Reserved45, Reserved46, Reserved47, Reserved48, Reserved49,
	Reserved50, Reserved51, Reserved52, Reserved53, Reserved54, Reserved55, Reserved56, Reserved57, Reserved58,
	Reserved59, Reserved60, Reserved61, Reserved62, Reserved63, Reserved64, Reserved65, Reserved66, Reserved67,
	Reserved68, Reserved69 }

@members {
	/** Ends a parenthesis; one that closes a $(...) returns to where the substitution began. */
	private void closeParenthesis() {
		if (!_modeStack.isEmpty()) popMode();
	}
}

Shebang : {getCharIndex() == 0}? '#!' ~[\r\n]*;

Comment : {_input.index() == 0 || _input.LA(-1) == ' ' || _input.LA(-1) == '\t' || _input.LA(-1) == '\n'
	|| _input.LA(-1) == '\r' || _input.LA(-1) == ';' || _input.LA(-1) == '('}? '#' ~[\r\n]*;

Backtick : '`' (~[`\\] | '\\' .)* '`'?;

Keyword : 'if' | 'then' | 'else' | 'elif' | 'fi' | 'for' | 'while' | 'until' | 'do' | 'done' | 'case' | 'esac' | 'in'
	| 'function' | 'select' | 'time' | 'return' | 'exit' | 'break' | 'continue' | 'local' | 'export' | 'readonly'
	| 'declare' | 'typeset' | 'unset' | 'shift' | 'source' | 'alias' | 'echo' | 'printf' | 'read' | 'cd' | 'test'
	| 'eval' | 'exec' | 'trap' | 'set' | 'let' | 'setenv' | 'endif' | 'endsw' | 'foreach' | 'end' | 'switch';

Escape : '\\' .?;

Variable : '$' [\p{L}_] [\p{L}\p{N}_]* | '${' ~[}]* '}'? | '$((' | '$[';

SpecialVariable : '$' [0-9@*#?$!\-_];

SingleQuoteString : '\'' ~'\''* '\''?;

DoubleQuoteStart : '"' -> pushMode(DOUBLE);

AnsiCString : '$\'' (~['\\] | '\\' .)* '\''?;

Number : [0-9]+;

Word : [\p{L}\p{N}_./\-+:,%@~^] [\p{L}\p{N}_./\-+:,%@~^#]*;

Whitespace : [ \t\f]+;

Newline : [\r\n]+;

Operator : '&&' | '||' | ';;' | ';&' | ';;&' | '|' | '|&' | '&' | ';' | [0-9]? ('>' | '>>' | '<' | '<<' | '<<<' | '>&' | '<&' | '<<-')
	| '&>' | '&>>';

CommandSubstitutionStart : '$(' -> pushMode(DEFAULT_MODE);

Punctuation : [[\]{}=!*?] | '(' { pushMode(DEFAULT_MODE); } | ')' { closeParenthesis(); };

Other : . -> type(Invalid);

mode DOUBLE;

DoubleQuoteEnd : '"' -> popMode;

DoubleQuoteEscape : '\\' .?;

DoubleQuoteVariable : '$' [\p{L}_] [\p{L}\p{N}_]* | '${' ~[}"]* '}'?;

DoubleQuoteSpecialVariable : '$' [0-9@*#?$!\-_];

DoubleQuoteSubstitutionStart : [$] [(] -> type(CommandSubstitutionStart), pushMode(DEFAULT_MODE);

DoubleQuoteBacktick : '`' (~[`\\"] | '\\' .)* '`'? -> type(Backtick);

DoubleQuoteContent : ~["\\$`]+ | '$';
