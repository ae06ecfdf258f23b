/*
 * Kinds of virtual environment; toString returns the label, which equals the constant's name
 * except virtualBox, shown as virtualbox.
 */
package norterex;

public enum VirtualizationType {
  none("none"),
  virtualBox("virtualbox"),
  vmware("vmware"),
  parallels("parallels"),
  wsl("wsl"),
  windowsHyperV("windowsHyperV"),
  windowsSandbox("windowsSandbox");

  private final String label;

  VirtualizationType(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
