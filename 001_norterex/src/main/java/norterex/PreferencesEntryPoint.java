/*
 * Names the page to preselect when the preferences dialog opens.
 */
package norterex;

public enum PreferencesEntryPoint {

  EXECUTABLE,
  USER_INTERFACE

}
