package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple {@link X509KeyManager} implementation that wraps one or more {@link KeyManager} instances and delegates calls to the {@link X509KeyManager}
 * ones among them, returning the first non-{@code null} value from any delegate.
 */
public class CompositeKeyManager implements X509KeyManager {

    /**
     * Loads a PKCS#12 file and wraps its key managers; the second argument is used as the
     * passphrase for both the file and its keys. Returns null only if no key managers were
     * obtained; any parse or key failure surfaces as an IOException.
     */
    public static X509KeyManager fromPkcs12(@NotNull final Path clientCertFile, @Nullable final String clientCertAlias) throws IOException {
        final char[] clientCertPassphrase;
        KeyManager[] clientKeyManagers = null;

        // A null passphrase is rejected up front rather than passed to KeyStore.load, so the
        // caller always gets an IOException with a message.
        if (clientCertAlias == null) {
            throw new IOException("No client certificate passphrase supplied (did you forget to specify?).");
        } else {
            clientCertPassphrase = clientCertAlias.toCharArray();
        }

        KeyStore keyStore = null;

        // Parse the specified PKCS#12 file
        try (final InputStream p12Stream = Files.newInputStream(clientCertFile)) {
            keyStore = KeyStore.getInstance("PKCS12");

            if (keyStore != null) {
                // The same char array opens the store here and unlocks the private keys in init
                // below, so both must share one passphrase.
                keyStore.load(p12Stream, clientCertPassphrase);
            }
        } catch (final GeneralSecurityException gsex) {
            // Unable to parse it: let the error propagate
            throw new IOException(gsex);
        }

        if (keyStore != null) {
            try {
                // Get the key manager factory
                final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");

                if (keyManagerFactory != null) {
                    keyManagerFactory.init(keyStore, clientCertPassphrase);
                    clientKeyManagers = keyManagerFactory.getKeyManagers();
                }
            } catch (final GeneralSecurityException gsex) {
                // Unable to load the key file: let the error propagate
                throw new IOException(gsex);
            }
        }

        // The wrapper is built with a null alias, so chooseClientAlias always asks the delegates.
        return (clientKeyManagers != null) ? (new CompositeKeyManager(clientKeyManagers, null)) : null;
    }

    /**
     * The {@link KeyManager} instances to which calls will be delegated.
     */
    private final KeyManager[] managers;

    /**
     * If non-{@code null}, always returned as the chosen client alias instead of asking the delegates.
     */
    private final String alias;

    /**
     * Constructor.
     *
     * @param managers The managers
     * @param alias    The optional client-certificate alias
     */
    private CompositeKeyManager(@NotNull final KeyManager[] managers, @Nullable final String alias) {
        // The array is kept as given, not copied; later changes to it by the caller are seen by
        // every lookup.
        this.managers = managers;
        this.alias = alias;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getClientAliases(final String keyType, final Principal[] issuers) {
        // Delegates are tried in array order and the first non-null answer wins, so an earlier
        // manager shadows later ones for the same key type.
        for (X509KeyManager xkm : filterX509Managers(managers)) {
            final String[] result = xkm.getClientAliases(keyType, issuers);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String chooseClientAlias(final String[] keyTypes, final Principal[] issuers, final Socket socket) {
        // A fixed alias bypasses the delegates entirely, even if none of them holds a key for it.
        if (alias != null) {
            return alias;
        }

        for (X509KeyManager xkm : filterX509Managers(managers)) {
            final String result = xkm.chooseClientAlias(keyTypes, issuers, socket);

            if (result != null) {
                return result;
            }
        }

        // Returns an empty string, not null, when no delegate picks an alias; getCertificateChain
        // and getPrivateKey are then asked for "", and whatever they return for it is what the
        // handshake sees.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getServerAliases(final String keyType, final Principal[] issuers) {
        for (X509KeyManager xkm : filterX509Managers(managers)) {
            final String[] result = xkm.getServerAliases(keyType, issuers);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
        for (X509KeyManager xkm : filterX509Managers(managers)) {
            final String result = xkm.chooseServerAlias(keyType, issuers, socket);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getCertificateChain(final String alias) {
        for (X509KeyManager xkm : filterX509Managers(managers)) {
            final X509Certificate[] result = xkm.getCertificateChain(alias);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PrivateKey getPrivateKey(final String alias) {
        for (X509KeyManager xkm : filterX509Managers(managers)) {
            final PrivateKey result = xkm.getPrivateKey(alias);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Filters the specified {@code KeyManager} instances and returns a list of only those which are actually derived from {@link X509KeyManager}.
     *
     * @param keyManagers The array from which to filter the elements
     * @return The filtered list
     */
    private static List<X509KeyManager> filterX509Managers(final KeyManager[] keyManagers) {
        // Rebuilt on every call; managers that are not X509KeyManager are skipped silently, so an
        // array with none of them makes every lookup return null.
        final List<X509KeyManager> result = new ArrayList<>();

        for (KeyManager km : keyManagers) {
            if (km instanceof X509KeyManager) {
                result.add((X509KeyManager) km);
            }
        }

        return result;
    }

}
