/*
 * Collects license details as ordered label-value pairs for display, together with optional
 * evaluation IDs. create chooses which dates to show: a subscription date replaces the
 * free-updates, support, demo and validity dates. The validity date appears only when no license
 * server is given.
 */
package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseSummary {
  /**
   * An empty summary has no fields and an empty, non-null id list.
   */
  public static LicenseSummary empty() {
    return new LicenseSummary(List.of());
  }

  public static LicenseSummary create(@NotNull LicenseInfo2 info,
      @NotNull String person,
      @Nullable List<?> ids,
      @Nullable String server) {
    var summary = new LicenseSummary(ids);
    summary.put("Name", person);
    var address = info.getAddress();
    if (address != null) {
      summary.put("Address", address);
    }
    summary.put("Email", info.getFirstEmail());
    // The user count appears only for professional licenses with a nonzero count.
    if (info.getType() == LicenseType.professional && info.getLicenseCount() != 0) {
      summary.put("User Count", String.valueOf(info.getLicenseCount()));
    }
    Date subscription = info.getSubscriptionTo();
    if (subscription != null) {
      summary.put("Subscription Until", AboutTab.DATE_FORMAT.format(subscription));
    }
    else {
      Date freeUpdates = info.getFreeUpdatesUntil();
      Date demo = info.getDemoUntil();
      // Free-update dates take precedence over demo dates, and support is shown only together with
      // free updates.
      if (freeUpdates != null) {
        String value;
        if (info.isLifeLongUpdates()) {
          value = "Life-long";
        }
        else {
          value = AboutTab.DATE_FORMAT.format(freeUpdates);
        }
        summary.put("Free Updates Until", value);
        Date support = info.getSupportUntil();
        if (support != null) {
          summary.put("Support Until", AboutTab.DATE_FORMAT.format(support));
        }
      }
      else if (demo != null) {
        summary.put("Demo Until", AboutTab.DATE_FORMAT.format(demo));
      }
      if (server == null) {
        Date valid = info.getValidUntil();
        if (valid != null) {
          summary.put("Valid Until", AboutTab.DATE_FORMAT.format(valid));
        }
      }
    }

    if (server != null) {
      // hide the access token of the server URL
      int index = server.indexOf("?token");
      // For example, "srv/lic?token=abc&x=1" becomes "srv/lic?token=<token>", which drops
      // everything from the match onward.
      if (index >= 0) {
        server = server.substring(0, index) + "?token=<token>";
      }
      summary.put("License Server", server);
    }
    summary.put("License ID", info.getLicensePrefix());
    return summary;
  }

  private final @Nullable List<?> ids;
  /**
   * LinkedHashMap keeps insertion order, so the fields display in the order create adds them.
   */
  private final Map<String, String> fields = new LinkedHashMap<>();

  private LicenseSummary(@Nullable List<?> ids) {
    this.ids = ids;
  }

  @Nullable
  public List<?> getIds() {
    return ids;
  }

  public void put(@NotNull String key, @Nullable String value) {
    // Null values are stored as empty strings, and adding the same key twice fails the assertion.
    Assertions.assertTrue(fields.put(key, StringUtils.nullToEmpty(value)) == null);
  }

  public Set<Map.Entry<String, String>> entries() {
    return Collections.unmodifiableSet(fields.entrySet());
  }
}
