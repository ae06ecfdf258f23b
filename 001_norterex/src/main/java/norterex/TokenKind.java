package norterex;

/**
 * Token classes used to split differing chunks into typed pieces.
 */
enum TokenKind
{
  normal, // any other content
  whitespace, // blank range
  eol // line break
}
