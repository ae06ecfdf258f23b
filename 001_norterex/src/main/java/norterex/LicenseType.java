/*
 * Lists license kinds with their display label and whether each counts as commercial: professional
 * and evaluation do, while nonCommercial and hobby do not.
 */
package norterex;

public enum LicenseType {
  professional("professional", true),
  evaluation("evaluation", true),
  nonCommercial("nonCommercial", false),
  hobby("hobby", false);

  private final String label;
  private final boolean commercial;

  LicenseType(String label, boolean commercial) {
    this.label = label;
    this.commercial = commercial;
  }

  @Override
  public String toString() {
    return label;
  }

  public boolean isCommercial() {
    return commercial;
  }
}
