package norterex;

public enum RebaseTodoCommand {

 pick,




 /** Like "pick", but discard this commit's log message. */

 fixup,




 edit,




 /**
  * All actions the parser does not tell apart.
  */
 other
}
