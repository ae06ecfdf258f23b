/*
 * Names the two PO keywords, msgid and msgstr, as enum constants.
 */
package norterex;

enum PoKeyword {
  msgid, msgstr
}
