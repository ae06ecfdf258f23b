/*
 * Sends an optional HTTP request to a URL configured through the license.serverPing.url system
 * property, filling placeholders in that URL with version, license, user, system property and
 * environment values. create reads the configuration once and returns a disabled pinger when no
 * URL is set or the method is neither get nor post; ping then expands the template, opens the
 * connection through the given UrlOpener, reads and discards the response, and logs rather than
 * rethrows parse and I/O errors.
 */
package com.miratra.norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.LicenseDetails;
import norterex.LicenseStatus;
import norterex.Log;
import norterex.Logger2;
import norterex.FileUtils2;
import norterex.GitUser;
import norterex.NullOutputStream;
import norterex.Settings2;
import norterex.StringUtils;
import norterex.SystemProperties;
import norterex.UrlOpener;
import norterex.VariableTemplate;

public class ServerPinger {
  private static final Logger2 logger = Log.getLogger("norterex.license.serverPing");

  private final boolean post;
  @Nullable
  private final String url;
  private final LicenseStatus appInfo;

  @NotNull
  public static ServerPinger create(final LicenseStatus appInfo) {
    final String url = SystemProperties.getString("license.serverPing.url", null);
    if (url == null) {
      return new ServerPinger(false, null, appInfo);
    }

    // Method matching ignores case and defaults to get when the property is unset.
    final String method = SystemProperties.getString("license.serverPing.method", "get");
    final boolean post;
    if ("post".equalsIgnoreCase(method)) {
      post = true;
    } else if ("get".equalsIgnoreCase(method)) {
      post = false;
    } else {
      logger.error("Invalid method '" + method + "'");
      return new ServerPinger(false, null, appInfo);
    }
    return new ServerPinger(post, url, appInfo);
  }

  private ServerPinger(final boolean post, @Nullable final String url, final LicenseStatus appInfo) {
    this.post = post;
    this.url = url;
    this.appInfo = appInfo;
  }

  public void ping(@NotNull final LicenseDetails details, @NotNull final UrlOpener opener) {
    if (url == null) {
      return;
    }

    try {
      // Fixed placeholder names match case-insensitively, while the prop. and env. prefixes are
      // case-sensitive; every resolved value is URL-encoded before substitution.
      final List<String> strings = VariableTemplate.splitArguments(url, (Function<String, String>) (s) -> {
        final String value;
        if ("email".equalsIgnoreCase(s)) {
          value = StringUtils.nullToEmpty(GitUser.getRepoPath());
        } else if ("norterex.version".equalsIgnoreCase(s)) {
          value = appInfo.getDescription2() + "#" + appInfo.getBuildNumber();
        } else if ("norterex.license".equalsIgnoreCase(s)) {
          value = StringUtils.abbreviateWith(details.getProductName(), 40, "");
        } else if ("norterex.license.Name".equalsIgnoreCase(s)) {
          value = StringUtils.nullToEmpty(details.getLicensee());
        } else if ("norterex.license.LicenseCount".equalsIgnoreCase(s)) {
          value = String.valueOf(details.getSeatCount());
        } else if ("norterex.license.Email".equalsIgnoreCase(s)) {
          value = StringUtils.nullToEmpty(details.getLicenseId());
        } else if ("norterex.license.SupportUntil".equalsIgnoreCase(s)) {
          value = Settings2.formatDate(details.getValidFrom(), "");
        } else if ("norterex.license.FreeUpdatesUntil".equalsIgnoreCase(s)) {
          value = Settings2.formatDate(details.getValidUntil(), "");
        } else if (s.startsWith("prop.")) {
          // prop.user.home reads the system property user.home; an unset property becomes an empty
          // string.
          value = StringUtils.nullToEmpty(System.getProperty(s.substring("prop.".length())));
        } else if (s.startsWith("env.")) {
          value = StringUtils.nullToEmpty(System.getenv(s.substring("env.".length())));
        } else {
          // Unknown names expand to ?, which is then URL-encoded like any other value.
          value = "?";
        }
        return StringUtils.urlEncode(value);
      }, null);
      // The template must yield exactly one string; anything else is logged and nothing is sent.
      if (strings.size() != 1) {
        logger.warn("Failed to parse " + url);
        return;
      }
      final String serverUrl = strings.getFirst();
      logger.info("Pinging '" + serverUrl + "'");

      final HttpURLConnection connection;
      final URI uri = URI.create(serverUrl);
      if (post) {
        final String query = uri.getQuery();
        final String urlWithoutQuery = serverUrl.substring(0, serverUrl.length() - query.length() - 1);
        connection = (HttpURLConnection) opener.openConnection(URI.create(urlWithoutQuery).toURL());
        connection.setDoOutput(true);
        try (OutputStream outputStream = connection.getOutputStream()) {
          // The query goes into the POST body as UTF-8 bytes.
          FileUtils2.copyStream(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8)), outputStream);
          outputStream.flush();
        }
      } else {
        connection = (HttpURLConnection) opener.openConnection(uri.toURL());
      }
      // The response body is read to the end and dropped, so the request completes before
      // disconnecting.
      FileUtils2.copyStream(FileUtils2.openInputStream(connection), NullOutputStream.NULL);
      connection.disconnect();
    } catch (final ParseException | IOException e) {
      logger.error(e.getMessage(), e);
    }
  }
}
