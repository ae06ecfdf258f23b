package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds purchase and registration links; subclasses supply the URL formats. The query names the
 * place the link is shown at.
 */
public abstract class RegistrationLinks {
  /**
   * The current license, or null when there is none; with a license the link renews it.
   */
  @Nullable
  protected abstract String getLicenseKey();

  protected abstract String buildLicenseUrl(String licenseKey, String query);

  protected abstract String buildUrl(String query);

  protected RegistrationLinks() {
  }

  @NotNull
  public RegistrationLink linkFor(String query) {
    String licenseKey = getLicenseKey();
    if (licenseKey == null) {
      return new RegistrationLink(false, RegistrationTexts.getPurchaseLabel(false), buildUrl(query),
          nonCommercialUrl(query));
    }
    else {
      return linkFor(query, licenseKey);
    }
  }

  @NotNull
  public RegistrationLink linkFor(String query, @NotNull String licenseKey) {
    // The license is URL-encoded as UTF-8 before being passed to the subclass.
    return new RegistrationLink(true, RegistrationTexts.getPurchaseLabel(true),
        buildLicenseUrl(URLEncoder.encode(licenseKey, StandardCharsets.UTF_8), query), nonCommercialUrl(query));
  }

  private String nonCommercialUrl(String query) {
    return "https://www.vendor.example/register-non-commercial/?" + query;
  }
}
