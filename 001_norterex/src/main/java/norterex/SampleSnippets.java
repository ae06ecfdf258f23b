/*
 * Maps a Language value to a short source text written in that language, built from concatenated
 * string literals, with a single switch choosing the case. Any value without its own case falls to
 * a fixed placeholder that invites the user to type their own code. The concatenations are
 * compile-time constants, so repeated calls return the same interned string.
 */
package norterex;

/**
 * Holds only the static lookup and keeps no state.
 */
public class SampleSnippets {
	/**
	 * Switching on a null lang throws NullPointerException before any case runs; every branch,
	 * default included, assigns s, so the result is never null.
	 */
	public static String getSample(Language lang) {
		String s;
		switch (lang) {
			// Java escapes matter inside these literals: "\\t" puts a backslash and a t into the
			// sample, so the character class reads [ \t]+ as grammar text, while "\t" at a line
			// start is a real tab used for indentation.
			case ANTLR:
				s = "lexer grammar TestLexer;\n" +
						"\n" +
						"DecDigit: [0-9]+;\n" +
						"Whitespace\n" +
						"\t: [ \\t]+\n" +
						"\t\t-> skip\n" +
						"\t;";
				break;
			// Numbered lines, a rem comment, and a print list joined with semicolons.
			case Basic:
				s = "10 rem comment\n" +
						"20 let name=\"Lisa\"\n" +
						"30 let age=42\n" +
						"40 print name; \" is \"; age; \" years old.\"\n";
				break;
			// Percent-wrapped names and %~dp0 are batch variable syntax kept literally;
			// "%DIRNAME%" == "" compares against an empty quoted string.
			case Cmd:
				s = ":: comment\n" +
						"if \"%OS%\" == \"Windows_NT\" setlocal\n" +
						"set DIRNAME=%~dp0\n" +
						"if \"%DIRNAME%\" == \"\" set DIRNAME=.\n";
				break;
			// A semicolon line comment followed by forms that define and print values.
			case Clojure:
				s = "; comment\n" +
						"\n" +
						"(def name \"Lisa\")\n" +
						"(def age 42)\n" +
						"(println name \"is\" age \"years old.\")\n";
				break;
			// Several hash comments, a multiline argument list and ${...} variable references; the
			// last line has no trailing newline.
			case CMake:
				s = "# Set the minimum version of CMake that can be used\n" +
						"cmake_minimum_required(VERSION 3.5)\n" +
						"\n" +
						"# Set the project name\n" +
						"project (hello_headers)\n" +
						"\n" +
						"# Create a sources variable with a link to all cpp files to compile\n" +
						"set(SOURCES\n" +
						"    src/Hello.cpp\n" +
						"    src/main.cpp\n" +
						")\n" +
						"\n" +
						"# Add an executable with the above sources\n" +
						"add_executable(hello_headers ${SOURCES})\n" +
						"\n" +
						"# Set the directories that should be included in the build command for this target\n" +
						"# when running g++ these will be included as -I/directory/path/\n" +
						"target_include_directories(hello_headers\n" +
						"    PRIVATE\n" +
						"        ${PROJECT_SOURCE_DIR}/include\n" +
						")";
				break;
			// A preprocessor include, a line comment and a printf format with %s and %d, all as
			// text inside the sample.
			case CPP:
				s = "#include <stdio.h>\n" +
						"\n" +
						"// comment\n" +
						"int main() {\n" +
						"\tchar* name = \"Lisa\";\n" +
						"\tint age = 42;\n" +
						"\tprintf(\"%s is %d years old.\", name, age);\n" +
						"\treturn 0;\n" +
						"}";
				break;
			// The #{...} interpolation in the double-quoted string sits next to a hash line
			// comment, so both uses of # appear in one sample.
			case Crystal:
				s = "# comment\n" +
						"\n" +
						"string name = \"Lisa\"\n" +
						"age = 42\n" +
						"puts \"#{name} is #{age} years old.\"\n";
				break;
			// A using directive, braces on their own lines, and string concatenation with +.
			case Csharp:
				s = "using System;\n" +
						"\n" +
						"public class Test\n" +
						"{\n" +
						"\tpublic static void Main()\n" +
						"\t{\n" +
						"\t\tvar name = \"Lisa\";\n" +
						"\t\tvar age = 42;\n" +
						"\t\tSystem.Console.WriteLine(name + \" is \" + age + \" years old.\");\n" +
						"\t}\n" +
						"}\n";
				break;
			// Starts with a block comment spanning two lines, then selectors including
			// pseudo-classes and an attribute selector.
			case CSS:
				s = "/* comment\n */\n" +
						"a {\n" +
						"  background-color: transparent;\n" +
						"}\n" +
						"a:active,\n" +
						"a:hover {\n" +
						"  outline: 0;\n" +
						"}\n" +
						"abbr[title] {\n" +
						"  border-bottom: 1px dotted;\n" +
						"}\n" +
						"b,\n" +
						"strong {\n" +
						"  font-weight: bold;\n" +
						"}";
				break;
			// A single-quoted string with $name interpolation.
			case Dart:
				s = "// comment\n" +
						"void main() {\n" +
						"\tvar name = 'Lisa';\n" +
						"\tvar age = 42;\n" +
						"\tprint('$name is $age years old.');\n" +
						"}";
				break;
			// Front matter between --- lines, then <% %> and <%= %> tags, including the -%> form.
			case Erb:
				s = "---\n" +
						"title: Title\n" +
						"---\n" +
						"<% @values.each do |val| -%>\n" +
						"Some stuff with <%= val %>\n" +
						"<% end -%>\n";
				break;
			// "\\ comment" yields a backslash followed by a space, the Forth line-comment word,
			// and ( n -- n ) is a stack comment.
			case Forth:
				s = "\\ comment\n" +
						": inc ( n -- n )\n" +
						"\t1 +\n" +
						";";
				break;
			// Five # variants (space, ., :, , and |) start different comment lines, followed by a
			// plural msgid and indexed msgstr entries.
			case Gettext:
				s = "#  translator-comments\n" +
						"#. extracted-comments\n" +
						"#: reference\n" +
						"#, flag\n" +
						"#| msgid previous-untranslated-string\n" +
						"msgid \"found %d fatal error\"\n" +
						"msgid_plural \"found %d fatal errors\"\n" +
						"msgstr[0] \"s'ha trobat %d error fatal\"\n" +
						"msgstr[1] \"s'han trobat %d errors fatals\"\n";
				break;
			// The first key's value is unquoted with a trailing ; comment; the second sits under a
			// quoted subsection header and keeps its spaces inside quotes.
			case GitConfig:
				s = "# comment\n" +
						"[section]\n" +
						"key = value with spaces ; outer value whitespaces get trimmed\n" +
						"\n" +
						"[section \"subsection\"]\n" +
						"key = \" value with spaces \"\n";
				break;
			// A package clause, an import and four print calls; no trailing newline.
			case Go:
				s = "package main\n" +
						"\n" +
						"import \"fmt\"\n" +
						"\n" +
						"// comment\n" +
						"func main() {\n" +
						"\tvar name = \"Lisa\"\n" +
						"\tvar age = 42\n" +
						"\tfmt.Print(name)\n" +
						"\tfmt.Print(\" is \")\n" +
						"\tfmt.Print(age)\n" +
						"\tfmt.Println(\" years old.\")\n" +
						"}";
				break;
			// A shebang line, plus line and inline block comments between operands.
			case Groovy:
				s = "#!/usr/bin/env groovy\n" +
						"\n" +
						"println \"hello\" // line comment\n" +
						"println 1 /* one */ + 2 /* two */\n";
				break;
			// An entity reference and an embedded script block, so markup and script text mix.
			case HTML:
				s = "<!DOCTYPE HTML>\n" +
						"<html>\n" +
						"<body>\n" +
						"\t<p>Title</p>\n" +
						"\tfoo &amp; bar\n" +
						"\t<script>\n" +
						"\t\talert( 'Hello, world!' );\n" +
						"\t</script>\n" +
						"</body>\n" +
						"</html>";
				break;
			// Bracketed sections, a value with an @...@ placeholder, and a [Code] section with
			// Pascal-style script where <> compares against an empty string.
			case InnoSetup:
				s = "[Setup]\n" +
						"Compression=lzma\n" +
						"SolidCompression=yes\n" +
						"OutputDir=.\n" +
						"OutputBaseFilename=@FILE_NAME@\n" +
						"\n" +
						"[Tasks]\n" +
						"Name: \"desktopicon\";   Description: \"Create a &desktop icon\";\n" +
						"\n" +
						"[Code]\n" +
						"function IsUpgrade(): Boolean;\n" +
						"begin\n" +
						"\tResult := (GetUninstallString() <> '');\n" +
						"end;";
				break;
			// "\\{name}" yields \{name}, so the sample reads STR."\{name} is \{age} years old.\n",
			// a string template with embedded expressions, and "\\n" stays a two-character escape.
			case Java:
				s = "/*\n" +
						" * This is a comment.\n" +
						" */\n" +
						"public class Main {\n" +
						"\tpublic static void main(String[] args) {\n" +
						"\t\tString name = \"Lisa\";\n" +
						"\t\tint age = 42;\n" +
						"\t\tSystem.out.print(STR.\"\\{name} is \\{age} years old.\\n\");\n" +
						"\t}\n" +
						"}";
				break;
			// Type annotations such as x: number appear in the constructor parameters.
			case JavaScript:
				s = "\"use strict\";\n" +
						"// comment\n" +
						"class Shape {\n" +
						"\tconstructor (x: number, y: number) {\n" +
						"\t\tthis.x = x;\n" +
						"\t\tthis.y = y;\n" +
						"\t}\n" +
						"\tmoveRight () {\n" +
						"\t\tthis.x = this.x + 1\n" +
						"\t}\n" +
						"}";
				break;
			// Opens with a // comment before the object, then covers string, number, boolean,
			// array, nested object and null values.
			case JSON:
				s = "// This is a comment\n" +
						"{\n" +
						"   \"name\": \"Lisa\",\n" +
						"   \"age\": 42,\n" +
						"   \"isStudent\": false,\n" +
						"   \"courses\": [\"Math\", \"Science\"],\n" +
						"   \"address\": {\"city\": \"New York\", \"zip\": \"10001\"},\n" +
						"   \"tags\": null\n" +
						"}\n";
				break;
			// A string template using $name and $age.
			case Kotlin:
				s = "// comment\n" +
						"\n" +
						"fun main(args : Array<String>) {\n" +
						"\tval name = \"Lisa\"\n" +
						"\tval age = 42\n" +
						"\tprintln(\"$name is $age years old.\")\n" +
						"}";
				break;
			// A double-dash comment and single-quoted strings; '\\n' yields the escape text \n
			// inside the sample.
			case Lua:
				s = "-- comment\n" +
						"\n" +
						"local name = 'Lisa'\n" +
						"local age = 42\n" +
						"print(name, ' is ', age, ' years old.\\n')\n";
				break;
			// A hash comment, const declarations and an echo with comma-separated arguments.
			case Nim:
				s = "# comment\n" +
						"\n" +
						"const name = \"Lisa\"\n" +
						"const age = 42\n" +
						"echo name, \" is \", age, \" years old.\"\n";
				break;
			// An attribute set with ${...} interpolation inside a string.
			case Nix:
				s = "# comment\n" +
						"\n" +
						"{\n" +
						"  name = \"Lisa\";\n" +
						"  age = 42;\n" +
						"  \"${name} is ${age} years old.\";\n" +
						"}\n";
				break;
			// The @"..." literal and %@ format sit in an @autoreleasepool block; one line holds
			// only tabs and a space.
			case ObjC:
				s = "#import <Foundation/Foundation.h>\n" +
						"\n" +
						"// comment\n" +
						"\n" +
						"int main(int argc, const char * argv[]) {\n" +
						"\t@autoreleasepool {\n" +
						"\t\tNSString *name = @\"Lisa\";\n" +
						"\t\tint age = 42;\n" +
						"\t\t \n" +
						"\t\tNSLog(@\"%@ is %d years old.\", name, age);\n" +
						"\t}\n" +
						"\treturn 0;\n" +
						"}\n";
				break;
			// Heading, emphasis, inline code, a quote, checked and unchecked task items, - and *
			// bullets, numbered sub-items and a fenced block.
			case MarkDown:
				s = "# Main Title\n" +
						"This is normal text, but *this one* is **emphasized**.\n" +
						"This is `monospaced`.\n" +
						"> Quoted text\n" +
						"- [x] todo 1\n" +
						"- [ ] todo 2\n" +
						"- item 1\n" +
						"* item 2\n" +
						"  1. item 2.1\n" +
						"  2. item 2.1\n" +
						"```\n" +
						"a multiline\n" +
						"block of monospaced text\n" +
						"```\n";
				break;
			// Command lines start with two spaces after a ; comment.
			case Mumps:
				s = "; comment\n" +
						"\n" +
						"  set name=\"Lisa\"\n" +
						"  set age=42\n" +
						"  write name\n" +
						"  write \" is \"\n" +
						"  write age\n" +
						"  write \" years old.\"\n";
				break;
			// A :: proc declaration and := assignments; no trailing newline.
			case Odin:
				s = "// comment\n" +
						"\n" +
						"snippet :: proc() {\n" +
						"\tname := \"Lisa\"\n" +
						"\tage := 42\n" +
						"\tfmt.print(name)\n" +
						"\tfmt.print(\" is \")\n" +
						"\tfmt.print(age)\n" +
						"\tfmt.println(\" years old.\")\n" +
						"}";
				break;
			// A brace comment, a var block and := assignments, ending with end. and no trailing
			// newline.
			case Pascal:
				s = "program snippet;\n" +
						"{ comment }\n" +
						"var\n" +
						"\tname: string;\n" +
						"\tage: integer;\n" +
						"begin\n" +
						"\tname := 'Lisa';\n" +
						"\tage := 42;\n" +
						"\tWrite(name);\n" +
						"\tWrite(' is ');\n" +
						"\tWrite(age);\n" +
						"\tWriteLn(' years old.');\n" +
						"end.";
				break;
			// A shebang followed by a hash comment, so two lines start with #.
			case Perl:
				s = "#!/usr/bin/env perl\n" +
						"# comment\n" +
						"\n" +
						"my $name = \"Lisa\";\n" +
						"my $age = 42;\n" +
						"print $name, \" is \", $age, \" years old.\"\n";
				break;
			// Markup with an embedded <?php ... ?> block holding a // comment and $ variables.
			case PHP:
				s = "<!DOCTYPE html>\n" +
						"<html>\n" +
						"<body>\n" +
						"<h1>Title</h1>\n" +
						"<?php\n" +
						"// comment\n" +
						"$name = \"Lisa\";\n" +
						"$age = 42;\n" +
						"echo $name, \" is \", $age, \" years old.\";\n" +
						"?>\n" +
						"</body>\n" +
						"</html>";
				break;
			// A hash comment, a single-quoted assignment and a double-quoted string with $
			// interpolation.
			case PowerShell:
				s = "# comment\n" +
						"\n" +
						"$name = 'Lisa'\n" +
						"$age = 42\n" +
						"Write-Host \"$name is $age years old.\"\n";
				break;
			// "age=42\\\n" yields age=42 followed by a backslash and a newline, so "years"
			// continues the same value.
			case Properties:
				s = "# comment\n" +
						"name=Lisa\n" +
						"age=42\\\n" +
						"years\n";
				break;
			// str(age) converts the number before concatenation.
			case Python:
				s = "# comment\n" +
						"\n" +
						"name = 'Lisa'\n" +
						"age = 42\n" +
						"print(name + ' is ' + str(age) + ' years old.')\n";
				break;
			// age.to_s converts the number before concatenation.
			case Ruby:
				s = "# comment\n" +
						"\n" +
						"name = \"Lisa\"\n" +
						"age = 42\n" +
						"puts name + \" is \" + age.to_s + \" years old.\"\n";
				break;
			// An inner attribute #![...] after the comment, plus print! and println! macro calls.
			case Rust:
				s = "// line comment\n" +
						"\n" +
						"#![allow(unused_variables)]\n" +
						"fn main() {\n" +
						"\tlet unused = true;\n" +
						"\tlet name = \"Lisa\";\n" +
						"\tlet age = 42;\n" +
						"\tprint!(\"{} is {}\", name, age);\n" +
						"\tprintln!(\" years old.\");\n" +
						"}";
				break;
			// An object with a main method and + concatenation; no trailing newline.
			case Scala:
				s = "// comment\n" +
						"object Main {\n" +
						"\tdef main(args: Array[String]) {\n" +
						"\t\tvar name = \"Lisa\"\n" +
						"\t\tvar age = 42\n" +
						"\t\tprintln(name + \" is \" + age + \" years old.\")\n" +
						"\t}\n" +
						"}";
				break;
			// A case statement with ;; terminators, backtick command substitution and a
			// here-document ending with EOF and no newline after it.
			case ShellScript:
				s = "#!/bin/bash\n" +
						"# comment\n" +
						"\n" +
						"case \"$BASH\" in\n" +
						"    */bash) :\n" +
						"        ;;\n" +
						"    *)\n" +
						"        exec /bin/bash \"$0\" \"$@\"\n" +
						"        ;;\n" +
						"esac\n" +
						"\n" +
						"PRG=$0\n" +
						"BINDIR=`dirname \"$PRG\"`\n" +
						"\n" +
						"cat << EOF\n" +
						"multiline\n" +
						"text\n" +
						"EOF";
				break;
			// Block comments inside statements, and a multi-row values list whose last statement
			// lacks a semicolon.
			case SQL:
				s = "-- comment\n" +
						"\n" +
						"select * from t /* where col = somefunc(col2) order by sortcol */;\n" +
						"insert into mytable /*(col2, col3, col1) */ values (load_file('sompath'), 'str1', 2);\n" +
						"insert into tbl values ('a', 1, 'b'), ('c', 2, 'd'), ('e', 3, 'f')\n";
				break;
			// Let bindings and a print call; no trailing newline.
			case Swift:
				s = "// comment\n" +
						"\n" +
						"let name = \"Lisa\"\n" +
						"let age = 42\n" +
						"print(name, \" is \", age, \" years old.\")";
				break;
			// A shebang and $name interpolation in a double-quoted string.
			case TCL:
				s = "#!/usr/bin/tclsh\n" +
						"\n" +
						"set name \"Lisa\"\n" +
						"set age 42\n" +
						"puts \"$name is $age years old.\"\n";
				break;
			// "\\\"quote\\\"" yields \"quote\", an escaped quote in a basic string, while the
			// single-quoted regex value keeps its backslashes as typed.
			case TOML:
				s = "[package]\n" +
						"name = \"toml\"\n" +
						"version = \"0.4.2\"\n" +
						"authors = [\"Foo Bar <foo@company.com>\"]\n" +
						"number = 42\n" +
						"str = \"You can \\\"quote\\\" me.\"\n" +
						"regex = '<\\i\\c*\\s*>'\n";
				break;
			// Nested for loops with a prime test and a C.printf call whose c'...' literal keeps
			// "\\n" as the text \n.
			case V:
				s = "module main\n" +
						"\n" +
						"fn is_prime(x int) bool {\n" +
						"\tfor i := 2; i <= x / 2; i++ {\n" +
						"\t\tif x % i == 0 {\n" +
						"\t\t\treturn false\n" +
						"\t\t}\n" +
						"\t}\n" +
						"\treturn true\n" +
						"}\n" +
						"\n" +
						"fn main() {\n" +
						"\tfor i := 2; i < 100; i++ {\n" +
						"\t\tif is_prime(i) {\n" +
						"\t\t\tC.printf(c'%i\\n', i)\n" +
						"\t\t}\n" +
						"\t}\n" +
						"\treturn\n" +
						"}";
				break;
			// Covers #(8'd8) parameter passing, # delays and $-prefixed system tasks across two
			// initial blocks.
			case Verilog:
				s = "module test();\n" +
						"  reg clk = 0;\n" +
						"  reg uart_rx = 1;\n" +
						"  wire uart_tx;\n" +
						"  wire [5:0] led;\n" +
						"  reg btn = 1;\n" +
						"\n" +
						"  uart #(8'd8) u(\n" +
						"    clk,\n" +
						"    uart_rx,\n" +
						"    uart_tx,\n" +
						"    led,\n" +
						"    btn\n" +
						"  );\n" +
						"\n" +
						"  always\n" +
						"    #1  clk = ~clk;\n" +
						"\n" +
						"  initial begin\n" +
						"    $display(\"Starting UART RX\");\n" +
						"    $monitor(\"LED Value %b\", led);\n" +
						"    #10 uart_rx=0;\n" +
						"    #16 uart_rx=1;\n" +
						"    #16 uart_rx=0;\n" +
						"    #16 uart_rx=0;\n" +
						"    #16 uart_rx=0;\n" +
						"    #16 uart_rx=0;\n" +
						"    #16 uart_rx=1;\n" +
						"    #16 uart_rx=1;\n" +
						"    #16 uart_rx=0;\n" +
						"    #16 uart_rx=1;\n" +
						"    #1000 $finish;\n" +
						"  end\n" +
						"\n" +
						"  initial begin\n" +
						"    $dumpfile(\"uart.vcd\");\n" +
						"    $dumpvars(0,test);\n" +
						"  end\n" +
						"endmodule\n";
				break;
			// Library and use clauses, an entity with ports, and an architecture using <= signal
			// assignment.
			case VHDL:
				s = "library ieee;\n" +
						"use ieee.std_logic_1164.all;\n" +
						"\n" +
						"entity example_and is\n" +
						"  port (\n" +
						"    input_1    : in  std_logic;\n" +
						"    input_2    : in  std_logic;\n" +
						"    and_result : out std_logic\n" +
						"    );\n" +
						"end example_and;\n" +
						"\n" +
						"architecture rtl of example_and is\n" +
						"  signal and_gate : std_logic;\n" +
						"begin\n" +
						"  and_gate   <= input_1 and input_2;\n" +
						"  and_result <= and_gate;\n" +
						"end rtl;\n";
				break;
			// Attributes with double quotes, single quotes and spaces around =, one value spanning
			// lines, a comment and an entity reference.
			case XML:
				s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
						"<!DOCTYPE plist SYSTEM \"file://localhost/System/Library>/DTDs/PropertyList.dtd\">\n" +
						"<plist version=\"0.9\" second = \"foo\" third='single quoted'>\n" +
						"\t<tag para1=\"single-line-value\" para2=\"\n" +
						"\tmultiline value\n" +
						"\t\"/>\n" +
						"\t<!-- comment -->\n" +
						"\t<key>Foo &amp; bar</key>\n" +
						"</plist>";
				break;
			// A semicolon comment, constant assignments with a negative number and a product, and
			// indented instructions.
			case X86:
				s = "; comment\n" +
						"\n" +
						"format pe64 console\n" +
						"include 'win64ax.inc'\n" +
						"\n" +
						"STD_OUTPUT_HANDLE = -11\n" +
						"STACK_SIZE = 1024 * 8\n" +
						"\n" +
						".code\n" +
						"start:\n" +
						"        mov r15, rsp\n" +
						"        sub rsp, STACK_SIZE\n" +
						"        sub rsp, 8\n" +
						"        call mymain\n" +
						"        add rsp, 8\n" +
						"        invoke ExitProcess, 0\n";
				break;
			// Flow mappings {} and {preferStaged: false} alongside block mappings and a sequence
			// item; no trailing newline.
			case YAML:
				s = "# comment\n" +
						"actions:\n" +
						"  cleanup: {}\n" +
						"  commit: {preferStaged: false}\n" +
						"  compare:\n" +
						"    fileComparators:\n" +
						"    - filePattern: '*'\n" +
						"      compareType: 0\n" +
						"      externalFileCompare: {}";
				break;
			// "\\n" inside the print format stays a two-character escape, followed by the tuple .{
			// name, age }.
			case Zig:
				s = "const std = @import(\"std\");\n" +
						"\n" +
						"pub fn main() void {\n" +
						"    const name: []const u8 = \"Lisa\";\n" +
						"    const age: i32 = 42;\n" +
						"    _ = std.debug.print(\"{} is {} years old.\\n\", .{ name, age });\n" +
						"}\n";
				break;
			// Any Language value without a case above gets this placeholder text.
			default:
				s = "not available yet\n" +
						"feel free to type your sample code\n";
				break;
		}
		return s;
	}
}
