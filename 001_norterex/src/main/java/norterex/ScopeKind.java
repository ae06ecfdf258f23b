/*
 * Two scope values, org and project; no behaviour is attached here.
 */
package norterex;

public enum ScopeKind {

  org,
  project

}
