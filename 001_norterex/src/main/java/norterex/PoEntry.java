package norterex;

import java.util.List;

/**
 * Data of a single PO entry
 */
class PoEntry {
  /**
   * Fields are filled by the parser; any of them may be unset.
   */
  String msgid;
  String msgstr;

  String msgctxt;
  String comment;
  List extraLines;
}
