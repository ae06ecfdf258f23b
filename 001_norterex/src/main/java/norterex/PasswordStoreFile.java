package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file holding stored passwords and passphrases (by id) and named tokens, encrypted with the
 * master password once one is set; without one, they are kept in plain text.
 * <p>
 * The file is a properties file: "encrypted", then "salt" and "data" (base64), where data is a
 * properties text of "phrase.&lt;id&gt;" and "token.&lt;name&gt;" entries, AES-GCM encrypted
 * with a key derived from the master password when "encrypted" is true.
 */
public final class PasswordStoreFile implements PasswordStore, PasswordUnlocker {
    private static final Logger2 LOG = Log.getLogger("sc.password.manager");
    private static final int KEY_ITERATIONS = 65536;
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 12;

    private final Path file;
    /**
     * Secrets by id, null while the encrypted data has not been unlocked.
     */
    @Nullable
    private Map<Integer, String> phrases;
    @Nullable
    private Map<String, String> tokens;
    /**
     * When each token was stored, in milliseconds.
     */
    private final Map<String, Long> tokenTimes = new HashMap<>();
    /**
     * Token names moved from phrase ids while the store was locked; applied on unlock.
     */
    private final Map<Integer, String> pendingMoves = new LinkedHashMap<>();
    /**
     * Entries handed out by this store; flush saves the secrets entered into them.
     */
    private final List<StoredPassword> entries = new ArrayList<>();
    private int nextId;
    private boolean encrypted;
    /**
     * False for a new store until the user has chosen whether to use a master password.
     */
    private boolean initialized;
    @Nullable
    private byte[] salt;
    @Nullable
    private SecretKey key;
    /**
     * The stored encrypted data, written back unchanged while the store is locked.
     */
    @Nullable
    private String encryptedData;

    @NotNull
    public static PasswordStoreFile load(@NotNull Path file) throws IOException {
        if (!Files.exists(file)) {
            return createEmpty(file);
        }

        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }

        PasswordStoreFile store = new PasswordStoreFile(file);
        store.initialized = true;
        store.nextId = parseInt(properties.getProperty("nextId"));
        store.encrypted = Boolean.parseBoolean(properties.getProperty("encrypted"));
        String data = properties.getProperty("data", "");
        if (store.encrypted) {
            String salt = properties.getProperty("salt");
            if (salt == null) {
                throw new IOException("Password file " + file + " has no salt.");
            }
            store.salt = Base64.getDecoder().decode(salt);
            store.encryptedData = data;
        } else {
            store.readData(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        }
        return store;
    }

    @NotNull
    public static PasswordStoreFile createEmpty(@NotNull Path file) {
        PasswordStoreFile store = new PasswordStoreFile(file);
        store.phrases = new HashMap<>();
        store.tokens = new LinkedHashMap<>();
        return store;
    }

    private PasswordStoreFile(@NotNull Path file) {
        this.file = file;
    }

    @NotNull
    public Path getFile() {
        return file;
    }

    /**
     * Whether any password or passphrase has been stored yet.
     */
    public synchronized boolean hasData() {
        if (!isUnlocked()) {
            return encryptedData != null && !encryptedData.isEmpty();
        }
        return !phrases.isEmpty() || !tokens.isEmpty();
    }

    /**
     * Whether a master password protects the stored data.
     */
    public synchronized boolean hasPassword() throws IOException, GeneralSecurityException {
        return encrypted;
    }

    /**
     * Whether the password opens the stored data; without a master password only "" does.
     */
    public synchronized boolean checkPassword(@NotNull String password) throws IOException, GeneralSecurityException {
        if (!encrypted) {
            return password.isEmpty();
        }
        if (encryptedData == null) {
            return key != null && key.equals(deriveKey(password, salt));
        }
        try {
            decrypt(encryptedData, deriveKey(password, salt));
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Fails if no cipher can be built from the password; "" stands for plain text and always
     * passes.
     */
    public void checkCipher(@NotNull String password) throws GeneralSecurityException {
        if (password.isEmpty()) {
            return;
        }
        Cipher.getInstance("AES/GCM/NoPadding").init(Cipher.ENCRYPT_MODE, deriveKey(password, new byte[16]), new GCMParameterSpec(128, new byte[IV_BYTES]));
    }

    /**
     * Sets a new master password, "" for plain text; all data stored under the old one is dropped.
     */
    public synchronized void setPassword(@NotNull String password) throws IOException, GeneralSecurityException {
        phrases = new HashMap<>();
        tokens = new LinkedHashMap<>();
        pendingMoves.clear();
        encryptedData = null;
        for (StoredPassword entry : entries) {
            entry.setStored(false);
        }
        applyPassword(password);
        initialized = true;
        write();
    }

    /**
     * Re-encrypts the stored data from the current master password to the new one.
     */
    public synchronized void changePassword(@NotNull String currentPassword, @NotNull String newPassword) throws IOException, GeneralSecurityException {
        if (!checkPassword(currentPassword)) {
            throw new GeneralSecurityException("The current master password is wrong.");
        }
        if (!isUnlocked()) {
            unlock(currentPassword);
        }
        applyPassword(newPassword);
        write();
    }

    /**
     * The passphrase stored under the id; its text is filled in once the store is unlocked.
     */
    @Nullable
    public synchronized CredentialHolder findPhrase(int id) {
        for (StoredPassword entry : entries) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        StoredPassword entry = new StoredPassword(id, true, this);
        if (isUnlocked()) {
            entry.setRawText(phrases.get(id));
        }
        entries.add(entry);
        nextId = Math.max(nextId, id + 1);
        return entry;
    }

    /**
     * Saves the secrets entered into handed-out entries, so write stores them.
     */
    public synchronized void flush() {
        for (StoredPassword entry : entries) {
            if (!entry.isLocked() && entry.getRawText() != null) {
                setEntry(entry);
            }
        }
    }

    /**
     * Writes the file; while locked, the encrypted data is written back as it was read.
     */
    public synchronized void write() throws IOException {
        Properties properties = new Properties();
        properties.setProperty("nextId", String.valueOf(nextId));
        properties.setProperty("encrypted", String.valueOf(encrypted));
        String data;
        if (isUnlocked()) {
            String text = writeData();
            if (encrypted) {
                try {
                    data = encrypt(text, Assertions.requireNotNull(key));
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            } else {
                data = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            data = Assertions.requireNotNull(encryptedData);
        }
        if (encrypted) {
            properties.setProperty("salt", Base64.getEncoder().encodeToString(Assertions.requireNotNull(salt)));
        }
        properties.setProperty("data", data);
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
    }

    @Override
    public synchronized CredentialHolder getEntry() {
        StoredPassword entry = new StoredPassword(nextId++, false, this);
        entries.add(entry);
        return entry;
    }

    /**
     * Usable when already unlocked, or when the service can prompt for the master password.
     */
    @Override
    public synchronized boolean isValid(@Nullable PasswordService service) {
        return isUnlocked() || service != null && service != PasswordService.NO_OP && service != PasswordService.UNAVAILABLE;
    }

    @Override
    public void storeEntry(@NotNull PrefsNode settings, @NotNull String key, @Nullable CredentialHolder entry) {
        StoredPassword.store(settings, key, (StoredPassword) entry);
    }

    @Override
    @Nullable
    public CredentialHolder loadEntry(@NotNull PrefsNode settings, @NotNull String key) {
        return StoredPassword.load(key, settings, this);
    }

    /**
     * Stores the entry's secret; an entry without a secret is removed from the store. A key
     * passphrase (a DelegatingAuthHolder) stores the entry it took from this store.
     */
    @Override
    public synchronized void setEntry(@NotNull CredentialHolder entry) {
        StoredPassword password = (StoredPassword) (entry instanceof DelegatingAuthHolder holder ? holder.delegate : entry);
        if (!isUnlocked()) {
            return;
        }
        String text = password.getRawText();
        if (text != null) {
            phrases.put(password.getId(), text);
            password.setStored(true);
        } else if (!password.isLocked()) {
            phrases.remove(password.getId());
        }
    }

    /**
     * Moves the secret stored under the index to the named token; while locked, the move waits
     * for the unlock.
     */
    @Override
    public synchronized void putValue(int index, @NotNull String value) {
        if (!isUnlocked()) {
            pendingMoves.put(index, value);
            return;
        }
        String secret = phrases.remove(index);
        if (secret != null) {
            tokens.put(value, secret);
            tokenTimes.put(value, System.currentTimeMillis());
        }
    }

    @Override
    @Nullable
    public TokenStore getStore(@Nullable PasswordService passwordService) {
        return tryUnlock(passwordService) ? new Tokens() : null;
    }

    @Override
    public void getStoreAsync(@Nullable PasswordService passwordService, @NotNull Consumer consumer) {
        load(passwordService, false, consumer);
    }

    @Override
    public void load(@Nullable PasswordService passwordService, boolean reauthenticate, @NotNull Consumer consumer) {
        requestUnlock(passwordService, reauthenticate, new BooleanDispatcher() {
            @Override
            public void onEnabled() {
                consumer.accept(new Tokens());
            }

            @Override
            public void onDisabled() {
                consumer.accept(null);
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Forgets the master password, so it has to be entered again; pending secrets are saved first.
     */
    @Override
    @NotNull
    public Action createClearAction(@NotNull ShellScope scope) {
        return LambdaAction.create("Forget Master Password", () -> {
            synchronized (this) {
                if (!encrypted || !isUnlocked()) {
                    return;
                }
                try {
                    flush();
                    write();
                    encryptedData = encrypt(writeData(), Assertions.requireNotNull(key));
                } catch (IOException | GeneralSecurityException e) {
                    LOG.error("error locking the password store", e);
                    return;
                }
                phrases = null;
                tokens = null;
                key = null;
                for (StoredPassword entry : entries) {
                    if (entry.isLocked()) {
                        entry.setRawText(null);
                    }
                }
            }
        });
    }

    /**
     * Asks for the master password where needed; a new store first asks whether to set one. Must
     * run on the SWT thread whenever prompting is needed.
     */
    @Override
    public void requestUnlock(@Nullable PasswordService service, boolean reauthenticate, @NotNull BooleanDispatcher dispatcher) {
        boolean unlocked;
        boolean isNew;
        synchronized (this) {
            unlocked = isUnlocked();
            isNew = !initialized;
        }
        if (isNew && service != null && service != PasswordService.NO_OP) {
            service.startStore(this, new StreamingCallback() {
                @Override
                public void accept(@NotNull Object value) {
                    try {
                        setPassword((String) value);
                        dispatcher.onEnabled();
                    } catch (IOException | GeneralSecurityException e) {
                        LOG.error("error setting the master password", e);
                        dispatcher.onDisabled();
                    }
                }

                @Override
                public void onComplete() {
                    dispatcher.onDisabled();
                }
            });
            return;
        }
        if (unlocked && !(reauthenticate && encrypted)) {
            dispatcher.onEnabled();
            return;
        }
        if (service == null) {
            dispatcher.onDisabled();
            return;
        }
        service.startCheck(this, new StreamingCallback() {
            @Override
            public void accept(@NotNull Object value) {
                try {
                    unlock((String) value);
                    dispatcher.onEnabled();
                } catch (IOException | GeneralSecurityException e) {
                    LOG.error("error unlocking the password store", e);
                    dispatcher.onDisabled();
                }
            }

            @Override
            public void onComplete() {
                dispatcher.onDisabled();
            }
        });
    }

    /**
     * Unlocks from a background thread by prompting on the SWT thread and waiting for the answer.
     */
    @Override
    public boolean tryUnlock(@Nullable PasswordService service) {
        synchronized (this) {
            if (isUnlocked() && initialized) {
                return true;
            }
        }
        if (service == null || service == PasswordService.NO_OP) {
            return isUnlocked();
        }
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Runnable request = () -> requestUnlock(service, false, new BooleanDispatcher() {
            @Override
            public void onEnabled() {
                result.complete(true);
            }

            @Override
            public void onDisabled() {
                result.complete(false);
            }
        });
        if (DisplayManager.isSwtThread()) {
            request.run();
        } else {
            DisplayManager.asyncExec(request);
        }
        return result.join();
    }

    private synchronized boolean isUnlocked() {
        return phrases != null;
    }

    private synchronized void unlock(@NotNull String password) throws IOException, GeneralSecurityException {
        if (isUnlocked()) {
            if (!checkPassword(password)) {
                throw new GeneralSecurityException("Wrong master password.");
            }
            return;
        }
        SecretKey derived = deriveKey(password, Assertions.requireNotNull(salt));
        readData(decrypt(Assertions.requireNotNull(encryptedData), derived));
        key = derived;
        encryptedData = null;
    }

    /**
     * Reads the decrypted data, fills in the handed-out entries and applies pending token moves.
     */
    private void readData(@NotNull String text) throws IOException {
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        phrases = new HashMap<>();
        tokens = new LinkedHashMap<>();
        for (String name : properties.stringPropertyNames()) {
            String value = properties.getProperty(name);
            if (name.startsWith("phrase.")) {
                phrases.put(parseInt(name.substring("phrase.".length())), value);
            } else if (name.startsWith("token.")) {
                tokens.put(name.substring("token.".length()), value);
            } else if (name.startsWith("time.")) {
                tokenTimes.put(name.substring("time.".length()), (long) parseInt(value) * 1000L);
            }
        }
        for (StoredPassword entry : entries) {
            if (entry.isLocked()) {
                entry.setRawText(phrases.get(entry.getId()));
            }
        }
        for (Map.Entry<Integer, String> move : pendingMoves.entrySet()) {
            putValue(move.getKey(), move.getValue());
        }
        pendingMoves.clear();
    }

    @NotNull
    private String writeData() throws IOException {
        Properties properties = new Properties();
        for (Map.Entry<Integer, String> phrase : Assertions.requireNotNull(phrases).entrySet()) {
            properties.setProperty("phrase." + phrase.getKey(), phrase.getValue());
        }
        for (Map.Entry<String, String> token : Assertions.requireNotNull(tokens).entrySet()) {
            properties.setProperty("token." + token.getKey(), token.getValue());
            properties.setProperty("time." + token.getKey(), String.valueOf(tokenTimes.getOrDefault(token.getKey(), 0L) / 1000L));
        }
        StringWriter writer = new StringWriter();
        properties.store(writer, null);
        return writer.toString();
    }

    private void applyPassword(@NotNull String password) throws GeneralSecurityException {
        encrypted = !password.isEmpty();
        if (encrypted) {
            salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            key = deriveKey(password, salt);
        } else {
            salt = null;
            key = null;
        }
    }

    @NotNull
    private static SecretKey deriveKey(@NotNull String password, byte[] salt) throws GeneralSecurityException {
        if (password.isEmpty()) {
            throw new GeneralSecurityException("An empty master password can't encrypt.");
        }
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] encoded = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, KEY_BITS)).getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }

    @NotNull
    private static String encrypt(@NotNull String text, @NotNull SecretKey key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    /**
     * Fails with a GeneralSecurityException for a wrong key.
     */
    @NotNull
    private static String decrypt(@NotNull String data, @NotNull SecretKey key) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(data);
        if (bytes.length < IV_BYTES) {
            throw new GeneralSecurityException("Password data is too short.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, IV_BYTES));
        return new String(cipher.doFinal(bytes, IV_BYTES, bytes.length - IV_BYTES), StandardCharsets.UTF_8);
    }

    private static int parseInt(@Nullable String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The named tokens of the unlocked store.
     */
    private final class Tokens implements TokenStore {
        @Override
        @Nullable
        public SecretEntry findToken(@NotNull String name) {
            synchronized (PasswordStoreFile.this) {
                if (!isUnlocked()) {
                    return null;
                }
                String value = tokens.get(name);
                return value != null ? new Token(name, value, tokenTimes.getOrDefault(name, 0L)) : null;
            }
        }

        /**
         * A null token removes the name.
         */
        @Override
        public void storeToken(@NotNull String name, @Nullable String token) {
            synchronized (PasswordStoreFile.this) {
                if (!isUnlocked()) {
                    return;
                }
                if (token != null) {
                    tokens.put(name, token);
                    tokenTimes.put(name, System.currentTimeMillis());
                } else {
                    tokens.remove(name);
                    tokenTimes.remove(name);
                }
            }
        }

        @Override
        public List getAllTokens() {
            synchronized (PasswordStoreFile.this) {
                List<SecretEntry> result = new ArrayList<>();
                if (isUnlocked()) {
                    Set<String> names = new TreeSet<>(tokens.keySet());
                    for (String name : names) {
                        result.add(new Token(name, tokens.get(name), tokenTimes.getOrDefault(name, 0L)));
                    }
                }
                return result;
            }
        }
    }

    private record Token(@NotNull String name, @NotNull String value, long timestamp) implements SecretEntry {
        @Override
        @NotNull
        public String getName() {
            return name;
        }

        /**
         * When the token was stored, to the second; 0 if unknown.
         */
        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        @NotNull
        public String getDescription() {
            return value;
        }
    }
}
