package norterex;

public enum ScriptResult {

  /** Everything's fine. */
  success,

  /** Script failed for another reason. */
  failure_other,

  /** Authentication failure */
  failure_authentication

}
