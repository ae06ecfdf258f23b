/*
 * Builds and sends an activation request for one product build and machine, then checks the signed
 * reply. create pairs the caller's product, version, build number, machine ids and virtual-machine
 * data with a freshly parsed key pair. activate turns these into a JSON body and posts it, while
 * activateFromFile reads a reply saved on disk. parseResponse checks a reply's signature with the
 * key pair, requires both activation dates and checks that the reply names this machine before it
 * returns an ActivationResult.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Activation by the server.
 */
public class ActivationRequest extends BaseLicenseClient {
    /**
     * Resolved once when the class loads and shared by every instance; each activate call posts to
     * it.
     */
    private static final URL activateUrl = EvaluationClient.resolveUrl("activate");

    /**
     * Parses the two encoded numbers anew on every call; parseResponse passes first and second to
     * SignatureVerifier to check a server reply.
     */
    @NotNull
    public static ModPowPair getRsaKey() {
        return new ModPowPair(EncodedNumber.parse("9NM-WCtsV-1<EZ8-PNyrL-LDu<L-FsrGn-X5cTQ-VrTCw-YYzIq-l<SRX-Qaiv7-6Mfij-kffiP->4PJl-QRvff-6YZI5-gZQJg-2J7d6-CDPB9-BX1Il-GOtGb-jvJ>q-6RRln-NF6N>-oIa4C-GKS4b-gMI0Q-1I4mN-oegpy-wa>4x-YZonx->jglP-S>TsW-YxYNq-eBHuq-OdOqb-f<t<e-f2Ihs-LG>Wa-LSzF>-fK81O-MsDJT-upEXT-Nggd9-hliNU-OePFr-r>4m9-pmrhC-oioeG-8a6r5->b586-uxySb-OEtsG-9AuOt-QtPkR-DtXWP-05HD6-blZTr-CvbPH-HEm0p-sNuJJ-tkK5t-rvNNm-DhIY<-83ju5-84SGz-Kj9qI-Z8KCc-MfpuG-zc2eC-xla1V-lIOBk-mKFXP-D>PS3->RjzL-1OMbL-RqHgv-uPtAU-i9SjU-swrG0-uFhnG-HpDr8-SlR0<-CIWih-uXdqj-9bS2c-etjHW-XtDhv-C4ojr-M1eDe-o87DO-DJnyg-4AA0p-<q64y-beL>k-uawmb-cHS5S-ZHCwV-UTFzF-1WLdD-0dEZM-XjZ8Y-qGm>f-vVM1C-ranYb-7jjJy-U3LlW-Szkqr-QvCld-l30iN-EiIt4-Qahnj-9G7<Z-Cda3Q-xBXox-ev8TA-X>pbv-2Ylvl-wcNwB-D<QOC-SA874-hjtHf-0dHj<-oksDP-<>V8k-VaIWm-JXNsP-Z4xvi-QBjPq-hRot6-U5bJF-9a0rU-uiQ7l-rZuou-CSVE5-77d79-A6r3R"),
                EncodedNumber.parse("35-gJr8<-IAS3P-4GF<o-<0PWy-bApfx-eWZu6-6Zgxs-QZzuU-sgyzs-NyNqN-on>Qz-h4K0q-sD9tb-jW8Yj-9A<5W-Glsoo-uogTZ-kJWdG-T6p0W-L8>pg-Itw7v-hfAEI-YoZ3n-jqhKb-T9UyD-a5hzk-q<y3N-HYcSs-Ew1yF-KLbBp-sz0uH-OkLYR-X9aIC-kYrKp-nvIUp-nebqd-TuaAZ-cgBYl-Q5ASe-IkCO6-4JJNn-mMIUS-hXjKc-s6R84-s4MhY-EcMyj-skMXk-8RDWb-bbexm-HFFMz-HfHX6-uEvdb-VxcQ>-QdVSG-jrW80-9DMGW-THp4f-UfkK3-rObol-X5A>T-nH6iE-DpGgM-uOkhc-hvKPH-8hSCY-qw25k-Guhnc-8dULV"));
    }

    public static ActivationRequest create(@NotNull String product, @NotNull String majorVersion, int releaseNumber,
                                           @NotNull MachineId hardwareIds, @NotNull VirtualMachineDetector additionalHardwareData,
                                           @NotNull UrlOpener openURL) {
        ModPowPair keyHolder = getRsaKey();
        return new ActivationRequest(product, majorVersion, releaseNumber, hardwareIds, additionalHardwareData, keyHolder, openURL);
    }

    private ActivationRequest(@NotNull String product, @NotNull String majorVersion, int releaseNumber,
                              @NotNull MachineId hardwareIds, @NotNull VirtualMachineDetector additionalHardwareData,
                              @NotNull ModPowPair keyHolder, @NotNull UrlOpener openURL) {
        super(openURL);
        this.product = product;
        this.majorVersion = majorVersion;
        this.build = releaseNumber;
        this.hardwareIds = hardwareIds;
        this.additionalData = additionalHardwareData;
        this.rsaKey = keyHolder;
    }

    @Override
    @NotNull
    protected Validity parseResponse(@NotNull byte[] input)
            throws ConfigException, LicenseException {
        // A verifier is built from the key pair on each parse, and every field below is read from
        // the settings that verifyStream returns for the input bytes.
        SignatureVerifier verifier = new SignatureVerifier(this.rsaKey.first, this.rsaKey.second, true);
        Settings2 prefs = verifier.verifyStream(new ByteArrayInputStream(input));
        Date activationAt = prefs.getInstant("ActivationAt");
        Date activationUntil = prefs.getDate("ActivationUntil", true);
        // If either date is absent the reply is rejected with ConfigException, which
        // activateFromFile turns into error G01.
        if (activationAt == null || activationUntil == null) {
            throw new ConfigException();
        }
        // A positive value from this system property moves the expiry earlier by whole days of
        // 86400000 ms; for example, 3 moves it back 259200000 ms, and zero leaves it unchanged.
        int decreaseDays = SystemProperties.getInt("activation.simulateValidUntilDecreaseDays", 0, 100, 0);
        if (decreaseDays > 0) {
            activationUntil = new Date(activationUntil.getTime() - 86400000L * decreaseDays);
        }
        // The result keeps the whole raw reply as its digest, but it is returned only once the
        // machine check below passes.
        ActivationResult activationResult = new ActivationResult(activationAt, activationUntil, input);
        // The response must have been issued for this machine.
        if (!matchesHardwareHash(prefs.getRequiredString("MachineId"), prefs.getRequiredString("MachineValue"), this.hardwareIds)) {
            throw LicenseException.createError("A01");
        }
        return activationResult;
    }

    @NotNull
    public Validity activate(@Nullable String reference, @NotNull SignedLicense license)
            throws LicenseException {
        // When a fallback machine ID is present no request is sent, and the call fails with a
        // message asking the user to get in touch.
        if (this.hardwareIds.getFallback() != null) {
            throw LicenseException.create("Failed to detect a machine ID. Please contact us at " + GitUser.getCommitterName()
                    + " and include information on your operating system.");
        }
        // postRequest, inherited from BaseLicenseClient, posts the JSON body to the activation
        // URL; its result is cast to Validity.
        return (Validity) postRequest(activateUrl, buildRequestBody(reference, license));
    }

    /**
     * Reads a stored activation response.
     *
     * @return The verified result, or {@code null} if the file does not exist.
     */
    @Nullable
    public Validity activateFromFile(@NotNull Path path) throws LicenseException {
        try {
            byte[] data = Files.readAllBytes(path);
            // The file's bytes go through the same signature, date and machine checks as a live
            // reply; a machine mismatch still surfaces as LicenseException A01.
            return parseResponse(data);
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            throw LicenseException.wrapIo(e);
        } catch (ConfigException e) {
            throw LicenseException.createError("G01");
        }
    }

    /**
     * Builds the request as two-space indented JSON holding product, major version, build number,
     * operating system, one hardware hash per machine ID source, the reference as Email and the
     * Base64 form of the license signature.
     */
    private String buildRequestBody(@Nullable String reference, @NotNull SignedLicense activationRecord) {
        try {
            // writeObject throws IOException undeclared; this keeps the catch clause valid
            if (false) throw (IOException) null;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Product", this.product);
            jsonObject.put("MajorVersion", this.majorVersion);
            jsonObject.put("Build", this.build);
            jsonObject.put("OperatingSystem", EvaluationClient.getOperatingSystem());
            JSONObject hardwareHashes = new JSONObject();
            // Entries are keyed by source, so if two entries share a source only the later id
            // stays in the map.
            for (MachineIdEntry pair : (List<MachineIdEntry>) this.hardwareIds.getMachineIds()) {
                hardwareHashes.put(pair.source, pair.id);
            }
            jsonObject.put("HardwareHashes", hardwareHashes);
            jsonObject.put("Email", StringUtils.nullToEmpty(reference));
            // Base64 output is plain ASCII, so decoding the encoded bytes as UTF-8 gives the same
            // text.
            jsonObject.put("License", new String(Base64.getEncoder().encode(activationRecord.getSignature()), StandardCharsets.UTF_8));
            JSONObject additionalData = new JSONObject();
            // addVmInfo fills a separate object from the virtual-machine detector; the
            // AdditionalData key is left out entirely when it adds nothing.
            addVmInfo(this.additionalData, additionalData);
            if (!additionalData.isEmpty()) {
                jsonObject.put("AdditionalData", additionalData);
            }
            StringWriter sw = new StringWriter();
            new PrettyJsonWriter("  ", sw).writeObject(jsonObject);
            return sw.toString();
        } catch (IOException e) {
            throw new BugException(e);
        }
    }

    @NotNull
    private final String product;
    @NotNull
    private final String majorVersion;
    private final int build;
    @NotNull
    private final MachineId hardwareIds;
    @NotNull
    private final VirtualMachineDetector additionalData;
    @NotNull
    private final ModPowPair rsaKey;
}
