/*
 * Holds a link's label, purchase and registration URLs, and a flag that RegistrationLinks sets
 * only when building the link for an existing license.
 */
package norterex;

public class RegistrationLink {
  public final boolean hasEmail;
  public final String label;
  public final String purchaseUrl;
  public final String registerUrl;

  protected RegistrationLink(boolean hasEmail, String label, String purchaseUrl, String registerUrl) {
    this.hasEmail = hasEmail;
    this.label = label;
    this.purchaseUrl = purchaseUrl;
    this.registerUrl = registerUrl;
  }
}
