/*
 * Client for an on-premise license server: it normalizes the configured URL, probes the server's
 * health endpoint, and requests a signed license by posting product and machine details. create
 * splits the raw URL into a LicenseServerUrl, moving verify= and other query text out of the path;
 * buildUrl adds that query back on each request. requestLicense posts through the inherited
 * postRequestWith, whose reply returns through this class's parseResponse, which rejects licenses
 * that are not on-premise, lack dates, span too long or have expired.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class LicenseServerClient extends BaseLicenseClient {
    private static final Logger2 opserverLog = Log.getLogger("sc.license.opserver");
    /**
     * Read once at class load; openConnection reads the same property per call, but only
     * checkServer uses this copy.
     */
    private static final int requestTimeout = SystemProperties.getInt("licensing.request.timeout", 0, Integer.MAX_VALUE, 10_000);
    /**
     * When true, the default, environment data is sent even without LDAP verification.
     */
    private static final boolean sendLdapData = SystemProperties.getBoolean("licensing.request.sendLdapData", true);

    public static LicenseServerClient create(
            @NotNull String serverUrl,
            @NotNull String product,
            @NotNull String majorVersion,
            String minorVersion,
            int build,
            @NotNull MachineId hardwareHashes,
            @NotNull VirtualMachineDetector vmInfo,
            @NotNull FileBasedLicense tokenParser,
            @NotNull UrlOpener transport,
            @NotNull Map additionalData) {
        LicenseServerUrl normalizedUrl = normalizeUrl(serverUrl);
        if (!normalizedUrl.url.equals(serverUrl)) {
            opserverLog.info("Extending URL '" + serverUrl + "' to '" + normalizedUrl.url + "'");
        }

        return new LicenseServerClient(
                normalizedUrl,
                product,
                majorVersion,
                minorVersion,
                build,
                hardwareHashes,
                vmInfo, tokenParser,
                transport,
                additionalData);
    }

    /**
     * Ensures the path ends in a one-digit version: '/lic' becomes '/lic/v1', while '/lic/v2' or
     * '/lic/v2/' stays. From the query, verify= picks the method (the last wins) and other items
     * are kept in order, so '?verify=ldap&team=a' gives ldap and query 'team=a'. A URL that fails
     * to parse is returned as given, with no method and no query.
     */
    static @NotNull LicenseServerUrl normalizeUrl(@NotNull String serverUrl) {
        try {
            URI uri = new URI(serverUrl);
            String path = uri.getPath();

            if (!path.matches(".*/v\\d/?")) {
                if (!path.endsWith("/")) {
                    path += "/";
                }
                path += "v1";
            }

            VerificationMethod verification = VerificationMethod.none;
            StringBuilder query = new StringBuilder();
            String rawQuery = uri.getQuery();
            if (rawQuery != null) {
                String[] items = rawQuery.split("&");
                for (String item : items) {
                    if (item.startsWith("verify=")) {
                        verification = parseVerification(item.substring("verify=".length()));
                    } else {
                        if (!query.isEmpty()) {
                            query.append("&");
                        }
                        query.append(item);
                    }
                }
            }

            // Rebuilt without the query; user info, port and fragment are kept.
            uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path, null, uri.getFragment());
            return new LicenseServerUrl(uri.toString(), verification, StringUtils.trimToNull(query.toString()));
        } catch (URISyntaxException e) {
            return new LicenseServerUrl(serverUrl, VerificationMethod.none, null);
        }
    }

    private final @NotNull LicenseServerUrl serverUrl;

    private final @NotNull String product;
    private final @NotNull String majorVersion;
    private final String minorVersion;
    private final int build;
    private final @NotNull MachineId hardwareHashes;
    private final @NotNull VirtualMachineDetector vmInfo;
    private final @NotNull FileBasedLicense tokenParser;
    /**
     * Copied last into AdditionalData, so these entries override same-named VM or environment
     * keys.
     */
    private final @NotNull Map additionalData;

    private LicenseServerClient(
            @NotNull LicenseServerUrl serverUrl,
            @NotNull String product,
            @NotNull String majorVersion,
            String minorVersion,
            int build,
            @NotNull MachineId hardwareHashes,
            @NotNull VirtualMachineDetector vmInfo,
            @NotNull FileBasedLicense tokenParser,
            @NotNull UrlOpener transport,
            @NotNull Map additionalData) {
        super(transport);

        this.additionalData = additionalData;

        this.serverUrl = serverUrl;

        this.product = product;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.build = build;
        this.hardwareHashes = hardwareHashes;
        this.vmInfo = vmInfo;
        this.tokenParser = tokenParser;
    }

    /**
     * Checks run in this order and the first failure throws its coded error: on-premise, IssuedAt,
     * ValidUntil, span, OnPremiseUntil, gap, expiry.
     */
    @Override
    protected @NotNull SignedLicense parseResponse(@NotNull byte[] responseBytes) throws IOException, ConfigException, LicenseException {
        SignedLicense license = tokenParser.parseLicense(new ByteArrayStreamSource(responseBytes));

        LicenseInfo2 info = license.getInfo();
        if (!info.isOnPremise()) {
            throw LicenseException.createError("O01");
        }

        Settings2 settings = info.getProperties();

        Date issuedAt = settings.getDate("IssuedAt", true);
        if (issuedAt == null) {
            throw LicenseException.createError("O02");
        }

        Date validUntil = settings.getDate("ValidUntil", true);
        if (validUntil == null) {
            throw LicenseException.createError("O03");
        }

        // Whole days; issued on day 0 and valid until day 91 gives 91 and is rejected, day 90
        // passes.
        long validUntilDays = ChronoUnit.DAYS.between(issuedAt.toInstant(), validUntil.toInstant());
        if (validUntilDays > 90) {
            throw LicenseException.createError("O04");
        }

        Date onPremiseUntil = settings.getDate("OnPremiseUntil", true);
        if (onPremiseUntil == null) {
            throw LicenseException.createError("O05");
        }

        // OnPremiseUntil on day 0 with ValidUntil on day 181 is rejected; an OnPremiseUntil after
        // ValidUntil gives a negative count and passes.
        long onPremiseValidDays = ChronoUnit.DAYS.between(onPremiseUntil.toInstant(), validUntil.toInstant());
        if (onPremiseValidDays > 180) {
            throw LicenseException.createError("O07");
        }

        // True once now is past ValidUntil; only this case gives a user-facing message, via code
        // O06.
        boolean stillValid = new Date().after(validUntil);
        if (stillValid) {
            throw new LicenseCodedException("O06", "The on-premise license has expired. Please contact your administrator for assistance.");
        }

        return license;
    }

    /**
     * GETs healthz, discards the body and accepts only 204; 401, any other status, a
     * FileNotFoundException or another I/O failure each become a LicenseException asking to check
     * the URL.
     */
    public void checkServer() throws LicenseException {
        try {
            var connector = new Connection(requestTimeout, ProxyConnector.defaultTimeouts.getTimeout());
            HttpURLConnection connection = (HttpURLConnection)this.transport.openConnection(buildUrl(serverUrl, "healthz"), connector);
            connection.setRequestMethod("GET");
            FileUtils2.copyStream(FileUtils2.openInputStream(connection), new ByteArrayOutputStream());
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw LicenseException.create("You are not authorized to access this license server.\n\nPlease verify that the specified URL is correct. You should have received an email containing the correct URL.");
            } else if (code != HttpURLConnection.HTTP_NO_CONTENT) {
                throw LicenseException.create("Expected response code 204 but received " + code + "\n\nPlease verify that the specified URL is correct..");
            }
        } catch (FileNotFoundException e) {
            throw LicenseException.create("404 (Not Found)\n\nPlease verify that the specified URL is correct.");
        } catch (IOException e) {
            throw LicenseException.wrapWithMessage(e.getMessage() + "\n\nPlease verify that the specified URL is correct.", e);
        }
    }

    public @NotNull SignedLicense requestLicense(@Nullable String email) throws LicenseException {
        // A non-null fallback means no real machine ID was found, so nothing is sent.
        if (hardwareHashes.getFallback() != null) {
            throw LicenseException.create("Failed to detect a machine ID. Please contact your administrator and include information on your operating system.");
        }

        URL url = buildUrl(serverUrl, "licenseOp");

        String jsonRequest = buildRequestJson(email);

        // Certificate checking is on only when trusted fingerprints exist; the cast holds because
        // this class's parseResponse returns SignedLicense.
        return (SignedLicense)this.postRequestWith(url, jsonRequest, FingerprintTrustManager.hasTrustedFingerprints());
    }

    private static URL buildUrl(@NotNull LicenseServerUrl serverUrl, @NotNull String path) {
        return joinUrl(serverUrl.url, path + (serverUrl.query != null ? "?" + serverUrl.query : ""));
    }

    /**
     * Pretty-printed with a two-space indent; a null email is sent as empty text.
     */
    private String buildRequestJson(@Nullable String email) {
        try {
            // writeObject throws IOException undeclared; this keeps the catch clause valid
            if (false) throw (IOException) null;
            JSONObject obj = new JSONObject();
            obj.put("Product", product);
            obj.put("MajorVersion", majorVersion);
            obj.put("MinorVersion", minorVersion);
            obj.put("Build", build);
            obj.put("OperatingSystem", EvaluationClient.getOperatingSystem());
            JSONObject hashesObj = new JSONObject();
            // Keyed by source, so a repeated source keeps only the later id.
            for (var entry : (List<MachineIdEntry>)hardwareHashes.getMachineIds()) {
                hashesObj.put(entry.source, entry.id);
            }
            obj.put("HardwareHashes", hashesObj);
            obj.put("Email", StringUtils.nullToEmpty(email));
            JSONObject additionalDataObj = new JSONObject();
            addVmInfo(vmInfo, additionalDataObj);
            // With neither LDAP nor sendLdapData, the method can only be none.
            if (serverUrl.verification == VerificationMethod.ldap || sendLdapData) {
                addEnvironment(additionalDataObj);
            } else {
                Assertions.assertTrue(serverUrl.verification == VerificationMethod.none);
            }
            for (var key : this.additionalData.keySet()) {
                additionalDataObj.put(key, this.additionalData.get(key));
            }
            // An empty AdditionalData object is left out entirely.
            if (!additionalDataObj.isEmpty()) {
                obj.put("AdditionalData", additionalDataObj);
            }

            var json = new StringWriter();
            var jsonWriter = new PrettyJsonWriter("  ", json);
            jsonWriter.writeObject(obj);

            return json.toString();
        } catch (IOException e) {
            throw new BugException(e);
        }
    }

    /**
     * Windows sends user name and domain; other platforms user and host name.
     */
    private static void addEnvironment(JSONObject obj) {
        if (Platform2.isWindows()) {
            putEnvVar("EnvWinUsername", "USERNAME", obj);
            putEnvVar("EnvWinUserDomain", "USERDOMAIN", obj);
        } else {
            putEnvVar("EnvUnixUser", "USER", obj);
            putEnvVar("EnvUnixHostname", "HOSTNAME", obj);
        }
    }

    private static void putEnvVar(String jsonName, String envName, JSONObject obj) {
        String value = System.getenv(envName);

        // Missing or blank variables leave the key absent rather than empty.
        if (StringUtils.isBlank(value)) {
            return;
        }

        obj.put(jsonName, value);
    }


    /**
     * Case-insensitive, so 'LDAP' selects ldap; other values are logged and become none.
     */
    private static VerificationMethod parseVerification(String method) {
        String normalized = method.toLowerCase(Locale.ROOT);

        if ("ldap".equals(normalized)) {
            return VerificationMethod.ldap;
        }

        opserverLog.warn("Invalid verification method '" + normalized + "'.");

        return VerificationMethod.none;
    }
}
