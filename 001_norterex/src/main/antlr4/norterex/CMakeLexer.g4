/*
 * CMake, for CMakeTokenizer (*.cmake). Token types are numbered as CMakeTokenizer maps them.
 */
lexer grammar CMakeLexer;

tokens { LineComment, BracketComment, String, Literal, Keyword, Identifier, Whitespace, Punctuation }

BracketComment : '#[' '='* '[' .*? (']' '='* ']' | EOF);

LineComment : '#' ~[\r\n]*;

String : '"' (~["\\] | '\\' .)* '"'? | '[' '='* '[' .*? (']' '='* ']' | EOF);

Literal : [0-9]+ ('.' [0-9]+)* | 'ON' | 'OFF' | 'TRUE' | 'FALSE' | 'YES' | 'NO' | 'Y' | 'N' | 'NOTFOUND';

Keyword : 'if' | 'elseif' | 'else' | 'endif' | 'foreach' | 'endforeach' | 'while' | 'endwhile' | 'function'
	| 'endfunction' | 'macro' | 'endmacro' | 'return' | 'break' | 'continue' | 'block' | 'endblock' | 'set' | 'unset'
	| 'option' | 'include' | 'project' | 'cmake_minimum_required' | 'message' | 'list' | 'string' | 'find_package'
	| 'add_executable' | 'add_library' | 'add_subdirectory' | 'add_custom_command' | 'add_custom_target'
	| 'add_dependencies' | 'add_definitions' | 'add_compile_options' | 'install' | 'file' | 'get_filename_component'
	| 'target_link_libraries' | 'target_include_directories' | 'target_compile_definitions'
	| 'target_compile_options' | 'target_sources' | 'set_target_properties' | 'set_property' | 'get_property'
	| 'include_directories' | 'link_directories' | 'configure_file' | 'enable_testing' | 'add_test'
	| 'IF' | 'ELSEIF' | 'ELSE' | 'ENDIF' | 'FOREACH' | 'ENDFOREACH' | 'WHILE' | 'ENDWHILE' | 'FUNCTION'
	| 'ENDFUNCTION' | 'MACRO' | 'ENDMACRO' | 'RETURN' | 'SET' | 'UNSET' | 'INCLUDE' | 'PROJECT' | 'MESSAGE'
	| 'AND' | 'OR' | 'NOT' | 'DEFINED' | 'EQUAL' | 'LESS' | 'GREATER' | 'STREQUAL' | 'MATCHES' | 'EXISTS'
	| 'VERSION_LESS' | 'VERSION_GREATER' | 'VERSION_EQUAL' | 'IN_LIST' | 'PARENT_SCOPE' | 'CACHE' | 'FORCE'
	| 'PUBLIC' | 'PRIVATE' | 'INTERFACE' | 'REQUIRED' | 'COMPONENTS';

Identifier : [\p{L}_] [\p{L}\p{N}_]*;

Whitespace : [ \t\r\n\f]+;

Punctuation : [(){}$<>;=:.,/\\*+\-!@|&%?~^];

Other : . -> type(Punctuation);
