/*
 * View kinds whose toString gives the short labels wt, log and std.
 */
package norterex;

public enum ViewMode {
  wt("wt"),
  log("log"),
  standard("std");
  
  private final String sLabel;

  ViewMode(final String label) {
    this.sLabel = label;
  }
  
  @Override
  public String toString() {
    return sLabel;
  }
}
