/*
 * Assembles the settings and objects for update checks. createChecker first calls ensureId so the
 * license state holds a uid, then builds the check URL from product, build, OS, Java runtime,
 * bug-report state and source, gathers keywords and the fixed key pair, and bundles them with the
 * author email into UpdateCheckParams. createUpdater pairs such params with a DateAcceptingFilter
 * in a new UpdateChecker. The license state is the only shared state: ensureId may write its uid,
 * and formatId reads it.
 */
package norterex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateChecker3 {

  /**
   * Does not call ensureId, so a null license state or one without uid gives formatId an empty
   * string; the formatted id is placed in the filter's base URL, which ends in a build parameter
   * with no value.
   */
  public static UpdateChecker createUpdater(NotificationHandler notificationHandler, AppRestarter appRestarter, UpdateCheckParams params, LicenseState licenseState) {
    DeepGitBuildInfo buildInfo = DeepGitBuildInfo.getInstance();
    DateAcceptingFilter checker = new DateAcceptingFilter(notificationHandler, appRestarter, "https://www.vendor.example/deepgit/autoupdated?id=" + formatId(licenseState) + "&build=", params, buildInfo);
    return new UpdateChecker(
        checker,
        params,
        null,
        "https://www.vendor.example/updates/deepgit/latest-" + DeepGitBuildInfo.getInstance().getDownloadUrl()
    );
  }

  @NotNull
  public static UpdateCheckParams createChecker(LicenseState licenseState, ReportInfo reportInfo, UpdateSettings updateSettings, ProxySettings proxySettings, String source, Executor executor) {
    // Must run before formatId below: when the license state has no uid, ensureId derives one and
    // stores it, so the id used for the URL and params is the stored one.
    ensureId(licenseState);
    final DeepGitBuildInfo buildInfo = DeepGitBuildInfo.getInstance();
    String buildKey = "checking";
    final String productType = "free";
    final String uid = formatId(licenseState);

    ModPowPair modPowPair = getUpdateKey();

    URL url = buildUpdateUrl(productType, uid, buildInfo, reportInfo, source);

    Set<String> keywords = new HashSet<>();
    // Windows is reported as "win", any other system by its OperatingSystem name; as a set,
    // repeated keywords collapse.
    keywords.add(OperatingSystem.current == OperatingSystem.WIN32 ? "win" : OperatingSystem.current.getName());
    keywords.add("update-check-v2");
    keywords.add("build-" + buildInfo.getBuildNumber());
    keywords.add("version-" + buildInfo.getDownloadUrl());

    String authorEmail = GitUser.getAuthorEmail();
    return new UpdateCheckParams(
        url,
        buildInfo,
        productType,
        keywords,
        uid,
        authorEmail,
        updateSettings,
        proxySettings,
        buildKey,
        modPowPair,
        executor
    );
  }

  /**
   * Two fixed encoded numbers handed to the update check parameters as one modular exponent pair;
   * the update manifests are verified with them.
   */
  @NotNull
  public static ModPowPair getUpdateKey() {
    return new ModPowPair(
        EncodedNumber.parse("4nY-iCH<O-tXFRt-lOBIX-0iBIv-xLMem-nFKf4-fS48i-P5eM1-FFRq<-q6MWi-BbBoF-f6urL-<d6YB-avfUK-oQUdr-F<XpE-eJIfH-Fprmc-SW>kT-yAO2m-51vD1-vvN9R-o8oT6-NQoH>-CJGq2-8dt68-19kqZ-dGYOX-Lp04G-D6a5t-kobXo-F3t3Z-XXJgZ-f98U5-nECQA-9Zab9-UzHOu-BHmYh-S9tyU-OYCcB-ZBNmF-HMrFG-M9F6o-Mjqz0-WqHuv-9jCFB-UCIb9-tF7gb-j0t7g-XFHWK-b>aaO-0zgss-jRji>-UKex9-t0NfM-<7b3Q-8DtnC-ykBHn-etxqO-QANz3-8BGAJ-7JI7N-PV55g-fwiED-2GYCv-cbgnc-<8pNq-DR4C6-e43GP-fmDy7-nkcJR-HoNi3-QEnlb-Hllo<-mnQJr-2N9M3-s3mGb-pAXiM-kEEf8-IVOTG-sCsmE-gA<qW-26Xpk-g84Ig-Fb3yB-N6d4E-tyx4u-AuZYs-o9b23-PUK4b-7yZ6H-5Sk8v-i0DhC-lS>pM-yDv7u-AXx99-dqCnM-mhQ3n-KUsmT-KkhME-NLGMO-72LU9-ugmpj-YnHL1-pooT6-JB88i-gjTZ9-rwkrp-7m>ua-YVblC-3cuLi-5hLJa-qnrdB-EY>wH-xiRnW-qDVWE-5CVB5-J4PW2-P<TAI-XfOiw-mkiyT-O4CHa-2<1DF-lgUk1-qYOX8-uIX2y-rA2z<-LmQMh-DyDl0-jblcx-trA1M-yDhmD-L<kzJ-aVKoW-bTVpf-wPy7Z"),
        EncodedNumber.parse("3<-EcUAR-jUJnw-0xIJ6-mW2dy-GmTUq-Uaeye-0<bvM-b10ll-M2YWm-L5roU-thkVX-adi0q-XJOIY-ODfXF-XA>3N-sczc9-epjS1-0mjRj-SJMUO-1y3PW-aSOXe-6uVtO-HDMyE-CEQki-vNnGV-BAoIf-hOvdI-gff10-Ev<Iy-UUNbR-5BQG3-mM4U>-O7eot-yevRM-LlXZR-5Ichy-62wHx-r2x6>-ptWES->oFXY-dtXaf-Qxtwf-2FLO<-IKmj>-IohR0-zPuTi-UQ7w0-DQqpK-kRC1R-WEzv2-zwhrN-pDVD0-BndqP-lR8Sj-j7KG6-0R3S>-lJz5p-wDtqv-yl9Pk->7zVH-B7Zsx-YOfkN->ZrdL-iPLkH-NdH4a-3dbXS-YUf3f-gFGpB")
    );
  }

  /**
   * A null license state or uid is treated as empty; the value is cut by truncate at 10 characters
   * and then handed to padEndAt with length 10 and fill character '0'.
   */
  private static String formatId(@Nullable LicenseState licenseState) {
    String uid = StringUtils.nullToEmpty(licenseState != null ? licenseState.getUid() : null);
    uid = StringUtils.truncate(uid, 10);
    uid = StringUtils.padEndAt(uid, 10, 0, '0');

    return uid;
  }

  /**
   * An existing uid is kept. Otherwise the UTF-8 bytes of the repository path are hashed with
   * SHA-1; with no path or a failed hash it falls back to "x" plus a random long's digits
   * truncated to 11, and the result is written back.
   */
  private static void ensureId(@NotNull LicenseState licenseState) {
    String uid = licenseState.getUid();

    if (uid == null) {
      // Let's base our UID on the repository.
      String repository = GitUser.getRepoPath();
      if (repository == null) {
        uid = null;
      } else {
        try {
          // sha1Of throws IOException and NoSuchAlgorithmException undeclared; these keep the catch clause valid
          if (false) throw (IOException) null;
          if (false) throw (NoSuchAlgorithmException) null;
          ByteArrayStreamSource data = new ByteArrayStreamSource(repository.getBytes(StandardCharsets.UTF_8));
          byte[] hash = FileUtils2.sha1Of(data);

          // The hash bytes are read as a signed two's-complement number, so abs makes it
          // non-negative before it is written in base 32 and truncated to 12 characters.
          uid = new BigInteger(hash).abs().toString(32);

          uid = StringUtils.truncate(uid, 12);

          if (uid.startsWith("0")) {
            uid = "1" + uid.substring(1);
          }
        } catch (NoSuchAlgorithmException | NumberFormatException | IOException ignored) {
          uid = null;
        }
      }

      if (uid == null) {
        uid = "x" + StringUtils.truncate(String.valueOf(Math.abs(new Random().nextLong())), 11);
      }

      licenseState.setUid(uid);
    }
  }

  @NotNull
  private static URL buildUpdateUrl(@NotNull String productType, @NotNull String id, @NotNull DeepGitBuildInfo buildInfo, @NotNull ReportInfo issueServer, @NotNull String source) {
    final URL result;

    try {
      StringBuilder sb = new StringBuilder();
      sb.append("https://www.vendor.example/deepgit/autoupdate?type=");
      appendEncoded(productType, sb);
      sb.append("&version=");
      appendEncoded(buildInfo.getDownloadUrl(), sb);
      sb.append("&build=");
      appendEncoded(String.valueOf(buildInfo.getBuildNumber()), sb);
      sb.append("&os=");
      appendEncoded(SystemProperties.osName, sb);
      sb.append("&osv=");
      appendEncoded(SystemProperties.osVersion, sb);
      sb.append("&java=");
      appendEncoded(JavaVersion.getJavaRuntimeVersion(), sb);
      sb.append("&bugtraces=");
      if (DebugFlags.isDebugBuild) {
        appendEncoded("debugging-", sb);
      }
      appendEncoded(issueServer.isAvailable() ? "on" : "off", sb);
      if (!DebugFlags.updateCheckEnabled) {
        sb.append("&id=");
        appendEncoded(id, sb);
      }
      sb.append("&source=");
      appendEncoded(source, sb);
      String urlString = Assertions.requireNotNull(UpdateChecker.getUpdateCheckUrl(sb.toString()));
      URI uri = URI.create(urlString);
      result = uri.toURL();
    } catch (MalformedURLException | UnsupportedEncodingException e) {
      throw new BugException(e);
    }

    return result;
  }

  /**
   * A null value appends nothing, leaving the parameter with an empty value; URLEncoder writes
   * spaces as '+'.
   */
  private static void appendEncoded(@Nullable String raw, @NotNull StringBuilder urlFragment) throws UnsupportedEncodingException {
    if (raw == null) {
      return;
    }

    String encoded = URLEncoder.encode(raw, "UTF-8");
    urlFragment.append(encoded);
  }

}
