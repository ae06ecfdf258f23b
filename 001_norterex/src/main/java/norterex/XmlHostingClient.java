package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

abstract class XmlHostingClient implements HostingProviderAuthenticator {

    private final UrlOpener connector;
    private boolean useHttps;

    protected XmlHostingClient(@NotNull UrlOpener connector) {
        this.connector = connector;
    }

    protected final ElementHolder fetchDocument(String name, String userName, String password) throws IOException, ConfigFormatException {
        try {
            this.useHttps = true;
            return this.requestDocument(URI.create("https://" + name).toURL(), userName, password);
        } catch (RedirectException e) {
            // A redirect without a Location cannot be followed, so it is rethrown.
            if (e.location == null) {
                throw e;
            }
            // Resolving lets a relative Location such as /login keep the original scheme and host.
            URI location = URI.create("https://" + name).resolve(e.location);
            if (!"https".equalsIgnoreCase(location.getScheme())) {
                throw new IOException("Server redirected to a non-HTTPS location: " + e.location);
            }
            OperationsLog.info("Following redirect to " + location);
            // Only one redirect is followed; a second RedirectException propagates to the caller.
            return this.requestDocument(location.toURL(), userName, password);
        }
    }

    protected String toXmlString(ElementHolder doc) throws IOException {
        StringWriter sw = new StringWriter(8192);
        (new XmlWriter(sw, " ", true, "")).write(doc);
        return sw.toString();
    }

    private ElementHolder requestDocument(URL url, String userName, String password) throws IOException, ConfigFormatException {
        URLConnection urlc = this.connector.openConnection(url);
        HttpURLConnection httpc = (HttpURLConnection) urlc;
        httpc.setDoOutput(true);
        httpc.setRequestProperty("Accept", "application/xml");
        httpc.setRequestProperty("Content-type", "application/xml");
        // Credentials are joined as user:password, turned into bytes with the platform's default
        // charset by getBytes, then Base64-encoded.
        String encoded = FileUtils2.encodeBase64((userName + ":" + password).getBytes());

        try {
            urlc.setRequestProperty("Authorization", "Basic " + encoded);
        } catch (IllegalArgumentException e) {
            throw new IOException("Setting 'Authorization' request property has failed. Make sure you are using your usual username/password, not API tokens.");
        }

        httpc.setRequestMethod("GET");

        InputStream input;

        try {
            // If opening the stream fails, the response code is read and kept so callers can tell
            // HTTP errors apart.
            input = FileUtils2.openInputStream(urlc);
        } catch (IOException e) {
            int exception = httpc.getResponseCode();
            throw new HttpStatusException(e, exception);
        }

        int status = httpc.getResponseCode();
        // Only 301, 302 and 303 count as redirects; any other status whose stream opened is parsed
        // as XML.
        if (status != 301 && status != 302 && status != 303) {
            try {
                ElementHolder doc = (new DefaultXmlParser(input)).parse();
                // The document is serialized only when debug logging is on.
                if (OperationsLog.isDebugEnabled()) {
                    OperationsLog.debug("got the following document:\n" + this.toXmlString(doc));
                }

                return doc;
            } finally {
                input.close();
            }
        } else {
            throw new RedirectException(httpc.getHeaderField("Location"));
        }
    }
}
