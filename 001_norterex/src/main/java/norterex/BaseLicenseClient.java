/*
 * Sends licensing requests as JSON over HTTP POST and turns replies or failures into results and
 * license exceptions. postRequestWith writes the body, buffers the reply and hands its bytes to
 * the subclass's parseResponse; parseEncodedResponse feeds that same method Base64 text instead.
 * Static helpers build URLs against a server base, open configured connections and add
 * virtual-machine fields to a request. HTTP 403 and 429 become LicenseDeniedException, other
 * transport failures LicenseRequestFailedException.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class BaseLicenseClient {
    protected static final Logger2 log = Log.getLogger("sc.license.activation");

    /**
     * Read once at class load from the licenseServer.url system property, falling back to the
     * built-in default; resolveUrl resolves references against it.
     */
    private static final String defaultServerUrl = Assertions.requireNotNull(SystemProperties.getString("licenseServer.url", "https://licensing.example/v1/"));

    protected final UrlOpener transport;

    public static URL resolveUrl(String ref) {
        return joinUrl(defaultServerUrl, ref);
    }

    public static URL joinUrl(String baseUrl, String ref) {
        try {
            return URI.create(StringUtils.ensureTrailing(baseUrl, '/') + ref).toURL();
        } catch (MalformedURLException e) {
            log.error(e.getMessage());
            try {
                return URI.create(baseUrl + ref).toURL();
            } catch (MalformedURLException e2) {
                throw new BugException();
            }
        }
    }

    /**
     * Checks run in order and the first match wins; anything else reports 'other'.
     */
    protected static String getOperatingSystem() {
        if (Platform2.isWindows()) {
            return "windows";
        } else if (Platform2.isMacOs()) {
            return "macos";
        } else if (Platform2.isLinux()) {
            return "linux";
        } else {
            return "other";
        }
    }


    protected static @NotNull HttpURLConnection openConnection(
            @NotNull URL url,
            @NotNull String contentType,
            @NotNull UrlOpener transport,
            boolean certificateCheck)
            throws ProtocolException {
        // Re-read on every call, with bounds 0 and Integer.MAX_VALUE and default 10000; the same
        // value fills both Connection arguments.
        int timeout = SystemProperties.getInt("licensing.request.timeout", 0, Integer.MAX_VALUE, 10_000);

        var connector = new Connection(timeout, timeout);

        HttpURLConnection connection = (HttpURLConnection)transport.openConnection(url, connector, certificateCheck);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.addRequestProperty("Content-Type", contentType);

        return connection;
    }

    /**
     * Only a detected vendor adds fields; with vendor none, not even the confidence is sent.
     */
    protected static void addVmInfo(@NotNull VirtualMachineDetector vmInfo, @NotNull JSONObject obj) {
        VirtualizationType type = vmInfo.getVendor();
        DetectionConfidence confidence = vmInfo.getConfidence();
        if (type != VirtualizationType.none) {
            obj.put("VmType", type.toString());
            obj.put("VmConfidence", confidence.toString());
        }
    }

    protected BaseLicenseClient(@NotNull UrlOpener transport) {
        this.transport = transport;
    }

    protected final @NotNull Object postRequest(@NotNull URL url, @NotNull String jsonRequest) {
        return postRequestWith(url, jsonRequest, false);
    }

    @SneakyThrows
    protected final @NotNull Object postRequestWith(@NotNull URL url, @NotNull String jsonRequest, boolean certificateCheck) {
        log.info("Sending licensing request to " + url);

        try {
            try {
                HttpURLConnection connection = openConnection(url, "application/json", transport, certificateCheck);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(jsonRequest.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();

                    var buf = new ByteArrayOutputStream();
                    // The whole reply is buffered before parsing; failures while sending or
                    // reading land in the IOException handler below.
                    try (InputStream inputStream = FileUtils2.openInputStream(connection)) {
                        FileUtils2.copyStream(inputStream, buf);
                        final var responseBytes = buf.toByteArray();

                        return parseResponse(responseBytes);
                    }
                } catch (NullPointerException e) {
                    log.error("Licensing request failed (NPE): " + e.getMessage() + "\n\n" + jsonRequest);

                    throw new IOException(e);
                } catch (IOException e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Unspecified error";
                    }
                    // code stays 0 and errorId null when status or error body cannot be read;
                    // these details are best-effort and never mask the original error.
                    int code = 0;
                    String errorId = null;
                    try {
                        code = connection.getResponseCode();
                        InputStream errorStream = connection.getErrorStream();
                        if (errorStream != null) {
                            byte[] responseBytes = FileUtils2.readAllBytes(errorStream);
                            Object parsed = new JSONParser().parse(new String(responseBytes, StandardCharsets.UTF_8));
                            var response = (JSONObject) JsonHttpClient.checkType(parsed, JSONObject.class);

                            // Lowercased because LicenseDeniedException asserts a lowercase
                            // errorId; 'SEAT_LIMIT' becomes 'seat_limit'.
                            errorId = JsonHttpClient.getValueAt(response, "errorCode", String.class);
                            if (errorId != null) {
                                errorId = errorId.toLowerCase();
                            }
                        }
                    } catch (ParseException e2) {
                        log.error(e2.toString());
                    } catch (IOException | RuntimeException e2) {
                        // the error details are optional
                    }

                    // LicenseDeniedException is not an IOException, so this and the 429 case pass
                    // the outer handler untouched.
                    if (code == 403) {
                        log.error("Licensing request denied: " + message + ", errorId=" + errorId);

                        throw new LicenseDeniedException(message, LicenseErrorType.denied, errorId);
                    } else {
                        log.error("Licensing request failed: " + message + ", errorId=" + errorId + "\n\n" + jsonRequest);

                        if (code == 429) {
                            throw new LicenseDeniedException(""
                                                             + "The rate limit for your IP address has been exceeded. "
                                                             + "Please go to [https://licensing.example/v1/evaluationChallenge/index.html?product=" + GitUser.getAuthorEmail() + " licensing.example] to reset, "
                                                             + "wait for a couple of seconds and then try again.\n\n"
                                                             + "Note, if the problem persists, be sure to wait at least for 30 seconds before retrying.",
                                                             LicenseErrorType.other,
                                                             null,
                                                             true);
                        }

                        // Goes to the outer handler after finally disconnects.
                        throw e;
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                log.error("Licensing request failed: " + e.getMessage() + "\n\n" + jsonRequest);

                // The UTF-8 request body travels as Base64 text, readable via getEncodedRequest; a
                // null message becomes 'no further details'.
                byte[] encodedJsonRequest = Base64.getEncoder().encode(jsonRequest.getBytes(StandardCharsets.UTF_8));
                throw new LicenseRequestFailedException(ObjectUtils.orElse(e.getMessage(), "no further details"), new String(encodedJsonRequest, StandardCharsets.UTF_8));
            }
        } catch (ConfigException e) {
            throw LicenseException.createError("G01");
        }
    }

    /**
     * Only the first entry whose source equals type decides, compared null-tolerantly; later
     * same-source entries are ignored and no match gives false.
     */
    protected final boolean matchesHardwareHash(String type, String hash, MachineId hardwareHashes) {
        for (MachineIdEntry entry : (List<MachineIdEntry>)hardwareHashes.getMachineIds()) {
            if (!entry.source.equals(type)) {
                continue;
            }

            return Objects.equals(hash, entry.id);
        }

        return false;
    }

    /**
     * Turns a complete reply body into the result; throwing LicenseException rejects a reply that
     * parsed but is unacceptable.
     */
    protected abstract @NotNull Object parseResponse(byte[] responseBytes) throws IOException, ConfigException, LicenseException;

    /**
     * Invalid Base64 gives G02, I/O failure G03, configuration failure G04; an
     * IllegalArgumentException from parsing also maps to G02, and a LicenseException from
     * parseResponse passes through.
     */
    public final Object parseEncodedResponse(@NotNull String encodedResponse) throws LicenseException {
        try {
            byte[] responseBytes = Base64.getDecoder().decode(encodedResponse.getBytes(StandardCharsets.UTF_8));
            return parseResponse(responseBytes);
        } catch (IllegalArgumentException e) {
            throw LicenseException.createError("G02");
        } catch (IOException e) {
            throw LicenseException.createError("G03");
        } catch (ConfigException e) {
            throw LicenseException.createError("G04");
        }
    }
}
