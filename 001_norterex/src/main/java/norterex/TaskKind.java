/*
 * Names five kinds of task; no behaviour is attached here.
 */
package norterex;

public enum TaskKind {
  wt,
  log,
  blame,
  deepGit,
  background,
}
