package norterex;

/**
 * How a merge request is handled: merged locally, merged on the server, or closed as already
 * merged.
 */
public enum MergeMode {
  LOCAL,
  SERVER,
  CLOSE,
}
