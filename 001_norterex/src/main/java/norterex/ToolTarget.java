/*
 * Which selections a tool accepts: files only, directories only, or both.
 */
package norterex;

public enum ToolTarget
{
  FILE, DIR, BOTH
}
