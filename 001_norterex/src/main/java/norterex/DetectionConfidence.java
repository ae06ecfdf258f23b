package norterex;

/**
 * Diagnostic info about virtualization type detection results.
 */
public enum DetectionConfidence {
  /**
   * Manufacturer and product name identify the same vendor, neither identifies one,
   * or the virtualization was detected without them.
   */
  regular("regular"),

  /**
   * Only the manufacturer identifies a vendor.
   */
  manufacturer("manufacturer"),

  /**
   * Only the product name identifies a vendor.
   */
  name("name"),

  /**
   * Manufacturer and product name identify different vendors; the manufacturer's vendor is reported.
   */
  conflicting("conflicting");

  private final String value;

  /**
   * The value is what toString returns, so it appears in logs and reports.
   */
  DetectionConfidence(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
