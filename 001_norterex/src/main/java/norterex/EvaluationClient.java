/*
 * Requests, verifies and confirms time-limited evaluations for one product build. fetchEvaluation
 * refuses to go on when the machine-id provider reports a fallback error. Otherwise it builds a
 * pretty-printed JSON request from the product fields, machine ids, an email hash and VM details,
 * and posts it to the evaluate endpoint, casting the result to an Evaluation. parseResponse checks
 * the signature with the stored key pair and rejects responses whose product, major version or
 * hardware values differ from this client's. confirmEvaluation parses stored bytes the same way
 * and then pings a second endpoint; a failed ping only logs a warning.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class EvaluationClient extends BaseLicenseClient {
    /**
     * Both endpoint URLs are resolved once, when the class loads, and are shared by every
     * instance.
     */
    private static final URL evaluateUrl = resolveUrl("evaluate");
    private static final URL pingUrl = resolveUrl("evaluatePing");

    /** The configured length of evaluation in days (1..30). */
    public static int getEvaluationDays() {
        // The bounds 1 and 30 and the default of 30 are passed to SystemProperties.getInt;
        // buildRequest sends the result only when it differs from 30.
        return SystemProperties.getInt("evaluation.days", 1, 30, 30);
    }

    /**
     * Pairs the caller's settings with a fixed verification key made of two parsed numbers; these
     * become keyVerifier.first and keyVerifier.second, which parseResponse hands to
     * SignatureVerifier.
     */
    public static EvaluationClient create(@NotNull String productName, @NotNull String majorVersion, int build, @NotNull MachineId machineIdProvider, @NotNull VirtualMachineDetector additionalData, @NotNull Supplier emailSupplier, @NotNull UrlOpener urlOpener) {
        ModPowPair keyVerifier = new ModPowPair(EncodedNumber.parse("8zi-LEMNu-baWEA-NuCGx-yckKG-yYWhC-WYQRM-yhqTb-5zYj6-e9vbq-eCgwX-g2APi-z8c35-Qgx11-BYJN3-<9Ers-2<BgQ-0oLMj-4LWJO-WGtaK-Rf55f-fjHHU-WMcHn-esyZy-vsPYx-W22jr-NwrZx-YYIQI-re55N-9sZvF-PwzWL-LC6Ct-DQoHw-xJ9ni-ZOtsL-mJw2N-kjlVu-Tacfn-CbwZE-kpoyw-CgmfZ-SJLZh-wvqkT-cCu7m->DVfe-YTYX6-vC<K5-ZrSfp-KAuIL-MwSGZ-aqxRR-bB4j2-<Egpx-0R77Q-BiZ2U-yTd2v-YpUNe-iyDh9-QvCKp-I9XQ9-pZkvI-5zjw5-ljlui-<<oU7-0HeKJ-EVYp4-3wFnA-NmiXK-tGlmE-Zr1FK-FDUq<-tUGP<-RUk14-Fze3j-X0eyP-GvDhB-G5tuE-vhSpK-u7s1P-FdpXv-KTjnO-xZ8xg-B3zGr-pGjTM-To3xL-fsGgl-tHxvR-GM94d-ilNzA-n6VoB-FksZn-klvJj-E8hKL->foko-cxbro-hlmkj-ZVcya-2nAKS-INjmZ-09hlA-U93Kz-g9BdV-QvXOj-4j3KW-e<oox-LF3nF-4E0gZ-PFL35-efmn8-VxAI4-MoN7a-2Cjsy-q6gBQ-DkBvR-jJGS2-UwQe8-1rnvt-1h6YM-Wwavb-s>vjB-QBIYh-he5XJ-RtTss-GZVhe-jfouK-8v7sR-teks7->UW<L-SbW3U-NneQ6-TxgyK-eytIL-iy7t9-yiHx5-DNtEz-2VhcJ-y>dr7"), EncodedNumber.parse("2t-hTE<k-B1Yyf-3J2fR-tDafw-DCEXp-KgTmj-KoL7R-XY6>T-WMbQy-Q1KKW-ixeXa-eayG<-f<XHC-Oh9is-7rGGe-udOip-<d5AO-xfrUH-LfBCC-vRqqa-RqqVG-4g7Nq-x0C2P-yMOEW-0Sy4Y-GRYgg-AehQN-sbJQQ-qFNEm-HGzzC-Tj8QZ-Yn>q>-E<X95-VwHYo-1pv31-HcQJT-bBMDc-0Kqg9-HjOhj-7qz9A-PuCV9-<TrEQ-8Bk7F-uIMIL-LOO7o-pPTQw-PDDUx-6uoSS-FlBfD-eCJSr-RU9zJ-<nBBd-msXDC-Q7hEj-Dmy72-dPvuI-PirEw-HAguL-MCSyq-F20vb-WhTmm-mbPNd-NPoC<-pzGfW-WEtaB-9hF>k-e4aFT-zcrvV"));

        return new EvaluationClient(productName, majorVersion, build, machineIdProvider, additionalData, emailSupplier, keyVerifier, urlOpener);
    }

    @NotNull private final String productName;
    @NotNull private final String majorVersion;
    private final int build;
    @NotNull private final MachineId machineIdProvider;
    @NotNull private final VirtualMachineDetector additionalData;
    @NotNull private final Supplier emailSupplier;
    /**
     * Set only through create and used only by parseResponse.
     */
    @NotNull private final ModPowPair keyVerifier;

    private EvaluationClient(@NotNull String productName, @NotNull String majorVersion, int build, @NotNull MachineId machineIdProvider, @NotNull VirtualMachineDetector additionalData, @NotNull Supplier emailSupplier, @NotNull ModPowPair keyVerifier, @NotNull UrlOpener urlOpener) {
        super(urlOpener);
        this.productName = productName;
        this.majorVersion = majorVersion;
        this.build = build;
        this.machineIdProvider = machineIdProvider;
        this.additionalData = additionalData;
        this.emailSupplier = emailSupplier;
        this.keyVerifier = keyVerifier;
    }

    /** Fetches an evaluation. */
    @NotNull
    public Evaluation fetchEvaluation() throws LicenseDeniedException, LicenseRequestFailedException {
        // Abort on missing machine id
        MachineIdError error = machineIdProvider.getFallback();
        // The WSLg case is tested before the general null check so it gets its own message; any
        // other non-null error falls through to the next branch.
        if (error == MachineIdError.noMachineIdWSLg) {
            throw new LicenseDeniedException("It seems you are running " + GitUser.getAuthorEmail() + " on WSLg. If this is an Ubuntu distro, please invoke following command to fix bad configuration files, then retry:\n" + "\n" + "sudo apt upgrade\n" + "\n" + "Otherwise please contact us at " + GitUser.getCommitterName() + " and include information on your WSLg installation.", LicenseErrorType.other, null);
        }
        if (error != null) {
            throw new LicenseDeniedException("Failed to detect a machine ID.\n" + "\n" + "Please contact us at " + GitUser.getCommitterName() + " and include information on your operating system.", LicenseErrorType.other, null);
        }
        // Build the request body.
        String request = buildRequest((String) emailSupplier.get());

        // Send/receive the request/response.
        Evaluation evaluation = (Evaluation) postRequest(evaluateUrl, request);
        return evaluation;
    }

    /**
     * Re-validates previously received evaluation bytes through parseResponse, then reports the
     * evaluation id to the ping endpoint. An IOException while parsing is wrapped as a
     * LicenseException, and a ConfigException becomes error G01.
     */
    public Evaluation confirmEvaluation(byte[] data) throws LicenseException {
        EvaluationResponse evaluation;
        try {
            evaluation = parseResponse(data);
        } catch (IOException e) {
            throw LicenseException.wrapIo(e);
        } catch (ConfigException e) {
            throw LicenseException.createError("G01");
        }
        try {
            HttpURLConnection connection = openConnection(pingUrl, "application/x-www-form-urlencoded", transport, false);
            try {
                try (OutputStream output = connection.getOutputStream()) {
                    // The id is form-encoded as UTF-8 to match the content type given to
                    // openConnection.
                    String request = "evaluationId=" + URLEncoder.encode(evaluation.evaluationId, StandardCharsets.UTF_8);
                    output.write(request.getBytes(StandardCharsets.UTF_8));
                    output.flush();
                }
                // The response body is read in full and discarded, so the exchange completes
                // before the connection is closed.
                FileUtils2.readAllBytes(FileUtils2.openInputStream(connection));
            } finally {
                // Runs in finally so the connection is released even when writing or reading
                // throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Ping failures are logged and swallowed, so an evaluation that parsed correctly is
            // still returned.
            log.warn("Ping failed: " + e.getMessage());
            // Ignore.
        }
        return evaluation;
    }

    @Override
    @NotNull
    protected EvaluationResponse parseResponse(@NotNull byte[] data) throws IOException, ConfigException, LicenseException {
        // Verify the signature.
        SignatureVerifier verifier = new SignatureVerifier(keyVerifier.first, keyVerifier.second, true);
        // Any failure from verifyStream propagates to the caller; only settings that pass the
        // check are read below.
        Settings2 settings = verifier.verifyStream(new ByteArrayInputStream(data));

        String evaluationId = settings.getRequiredString("EvaluationId");

        String product;
        Date validUntil = settings.getDate("ValidUntil", true);
        // A missing date becomes a ConfigException, which confirmEvaluation reports as G01.
        if (validUntil == null) {
            throw new ConfigException();
        }
        // A value from 0 to 100 moves validUntil earlier by that many days. For example, 2
        // subtracts 2 * 86400000 = 172800000 ms; the long literal keeps the product in long
        // arithmetic.
        int decrease = SystemProperties.getInt("evaluation.simulateValidUntilDecreaseDays", 0, 100, 0);
        if (decrease > 0) {
            validUntil = new Date(validUntil.getTime() - decrease * 86400000L);
        }

        // Check the product and product ID.
        product = settings.getString("Product");
        // When Product is absent, a ProductId matching this client's product name, ignoring case,
        // is accepted and replaced by the client's own spelling; otherwise the response fails with
        // E01.
        if (product == null) {
            String id = settings.getString("ProductId");
            if (id != null && id.equalsIgnoreCase(productName)) product = productName;
            if (product == null) throw LicenseException.createError("E01");
        }

        // Check the major version.
        String majorVersion = settings.getRequiredString("MajorVersion");

        // The whole signed input is kept rather than just its fields, so getData returns bytes
        // that confirmEvaluation can verify again later.
        byte[] evaluationData = data;
        EvaluationResponse evaluation = new EvaluationResponse(evaluationId, majorVersion, product, evaluationData, validUntil);

        // Check product and major version.
        if (!Objects.equals(productName, evaluation.product)) {
            throw LicenseException.createError("E02");
        }
        if (!Objects.equals(this.majorVersion, evaluation.majorVersion)) {
            throw LicenseException.createError("E03");
        }

        // Check the hardware.
        String machineId = settings.getRequiredString("MachineId");
        String machineValue = settings.getRequiredString("MachineValue");
        // The response's machine id and value must match the local provider, or the evaluation is
        // refused with E04.
        if (!matchesHardwareHash(machineId, machineValue, machineIdProvider)) {
            throw LicenseException.createError("E04");
        }

        return evaluation;
    }

    /**
     * EvaluationDays is included only when the configured length is not the default 30. Hardware
     * hashes are keyed by each entry's source. Any IOException is wrapped in BugException.
     */
    private String buildRequest(@Nullable String email) {
        try {
            // writeObject throws IOException undeclared; this keeps the catch clause valid
            if (false) throw (IOException) null;
            JSONObject root = new JSONObject();
            root.put("Product", productName);
            root.put("MajorVersion", majorVersion);
            root.put("Build", build);
            root.put("OperatingSystem", getOperatingSystem());
            int days = getEvaluationDays();
            if (days != 30) {
                root.put("EvaluationDays", days);
            }

            JSONObject jHardwareHashes = new JSONObject();
            // JSONObject behaves as a map, so if two entries share a source, the later id replaces
            // the earlier one.
            for (MachineIdEntry entry : (List<MachineIdEntry>) machineIdProvider.getMachineIds()) {
                jHardwareHashes.put(entry.source, entry.id);
            }
            root.put("HardwareHashes", jHardwareHashes);

            JSONObject jAdditionalData = new JSONObject();
            jAdditionalData.put("EmailHash", hashEmail(email));
            addVmInfo(additionalData, jAdditionalData);
            root.put("AdditionalData", jAdditionalData);

            StringWriter writer = new StringWriter();
            PrettyJsonWriter jsonWriter = new PrettyJsonWriter("  ", writer);
            jsonWriter.writeObject(root);
            return writer.toString();
        } catch (IOException e) {
            throw new BugException(e);
        }
    }

    /**
     * Lower-casing with Locale.ROOT makes case variants of one address give the same hash,
     * whatever the default locale. A null email yields an empty string; otherwise the UTF-8 bytes
     * are passed to MachineId.fingerprint with 8.
     */
    public static String hashEmail(@Nullable String email) {
        if (email == null) return "";
        byte[] hash = email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        return MachineId.fingerprint(hash, 8);
    }

}
