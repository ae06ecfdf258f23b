package norterex;

/**
 * Plain enum of view kinds with no fields or behavior.
 */
public enum ViewKind {
  wtFiles,
  commit,
  graph,
  graphFiles,
  branches,
}
