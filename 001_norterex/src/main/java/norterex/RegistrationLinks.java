package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds purchase and registration links; subclasses supply the URL formats.
 */
public abstract class RegistrationLinks {
  @Nullable
  protected abstract String getEmail();

  protected abstract String buildRegisterUrl(String email, String key);

  protected abstract String buildPurchaseUrl(String key);

  protected RegistrationLinks() {
  }

  @NotNull
  public RegistrationLink linkFor(String key) {
    String email = getEmail();
    if (email == null) {
      return new RegistrationLink(false, RegistrationTexts.getPurchaseLabel(false), buildPurchaseUrl(key),
          nonCommercialUrl(key));
    }
    else {
      return linkFor(key, email);
    }
  }

  @NotNull
  public RegistrationLink linkFor(String key, @NotNull String email) {
    // The email is URL-encoded as UTF-8 before being passed to the subclass.
    return new RegistrationLink(true, RegistrationTexts.getPurchaseLabel(true),
        buildRegisterUrl(URLEncoder.encode(email, StandardCharsets.UTF_8), key), nonCommercialUrl(key));
  }

  private String nonCommercialUrl(String key) {
    return "https://www.vendor.example/register-non-commercial/?" + key;
  }
}
