/*
 * The window states a placement reports and stores through getState and setState.
 */
package norterex;

public enum WindowMode {

  normal, maximized,
  fullscreen }
