/*
 * Verifies a signed settings file and returns its parsed settings. parseSignatureFile reads the
 * lines, feeds name=value lines into two digests and collects the signature material. verifyStream
 * then either checks a derived-key chain, where a derived key is signed under this verifier's
 * modulus and exponent and in turn signs the file digest, or compares the modular exponentiation
 * of a signature directly against the file digest. readSignedContent looks for the file inside a
 * zip first and otherwise reads it as a plain stream, returning the settings together with the
 * verified bytes.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;

public final class SignatureVerifier {
  /**
   * Maps (value, modulus, exponent) keys to modPow results. It is shared by all instances, guarded
   * by synchronizing on itself, and entries are only added, never removed.
   */
  private static final Map cache = new HashMap();
  private final EncodedNumber modulus;
  private final EncodedNumber exponent;
  /**
   * Chooses the signature path: with true, the trailing 80-char line block and the derived keys;
   * with false, the attribute signature checked against the strict digest.
   */
  private final boolean useDerived;

  /**
   * Together with keyAttributeName, names the lines that parseSignatureFile treats as signature
   * data rather than as settings.
   */
  public static String signatureAttributeName() {
    return "Signa" + "ture";
  }

  public static String keyAttributeName() {
    return "java.awt.event.KeyEvent".substring(15, 18);
  }

  /**
   * Copies the first newLen digest bytes into a zero-padded array, then clears the top bit and
   * sets the next bit of the first byte, e.g. 0xA3 becomes 0x63. newLen must be at least 1.
   * digest() also resets the MessageDigest.
   */
  public static byte[] truncateDigest(MessageDigest digest, int newLen) {
    byte[] result = new byte[newLen];
    byte[] digestBytes = digest.digest();
    int minlen = Math.min(result.length, digestBytes.length);

    for(int i = 0; i < minlen; ++i) {
      result[i] = digestBytes[i];
    }

    result[0] = (byte)((result[0] & 127) | 64);
    return result;
  }

  public static byte[] finishDigest(MessageDigest digest, int formatVersion) {
    // Format versions up to 2 use the 16-byte truncated form. Later versions use the minimal bytes
    // of the unsigned value, which drop leading zero bytes and gain a leading 0x00 when the top
    // bit is set.
    return formatVersion <= 2 ? truncateDigest(digest, 16) : (new BigInteger(1, digest.digest())).toByteArray();
  }

  public static MessageDigest newDigest() throws ConfigException {
    try {
      return MessageDigest.getInstance("byte".substring(0, 3).replace('b', 'S').replace('y', 'H').replace('t', 'A'));
    } catch (NoSuchAlgorithmException e) {
      throw new ConfigException(e);
    }
  }

  /**
   * Buffers the whole stream so the format version can be read from its first bytes before the
   * decoder is chosen.
   */
  public static FilteringReader parseStream(InputStream in) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    copyStream(in, os);
    byte[] data = os.toByteArray();
    // Two charsets are involved. charsetName decodes the bytes. charsetFor is handed to the
    // reader, and parseSignatureFile encodes each digested line with reader.getCharset(). For
    // version 2 they differ: UTF-8 to decode, Cp1252 to encode.
    return openReader(data, charsetName(data), charsetFor(data));
  }

  public static FilteringReader openReader(byte[] data, String charsetName, @NotNull Charset charset) {
    try {
      FilteringReader reader = new FilteringReader(new InputStreamReader(new ByteArrayInputStream(data), charsetName), charset);
      reader.setSkipPrefix("#");
      reader.setSkipBlank(true);
      reader.setTrimLines(true);
      return reader;
    } catch (UnsupportedEncodingException e) {
      // charsetName returns only ISO-8859-1 or UTF-8, both standard on every Java platform, so
      // this failure is treated as a bug.
      throw new BugException(e);
    }
  }

  public static String charsetName(byte[] data) {
    // Only version 1 decodes as ISO-8859-1, and files without a Format= header count as version 1.
    return formatVersion(data) == 1 ? "ISO-8859-1" : "UTF-8";
  }

  public static void updateDigest(String line, MessageDigest digest, Charset charset) {
    digest.update(line.getBytes(charset));
  }

  public static void copyStream(InputStream in, OutputStream os) throws IOException {
    try {
      byte[] buffer = new byte[64 * 1024];

      // read returns -1 at end of stream, which ends the loop. The finally block flushes the
      // output even when reading fails.
      for(int rc = in.read(buffer); rc > 0; rc = in.read(buffer)) {
        os.write(buffer, 0, rc);
      }
    } finally {
      os.flush();
    }
  }

  public static Settings2 parseSignatureFile(InputStream s, MessageDigest strictDigest, MessageDigest newDigest) throws ConfigException {
    Settings2 settings = new Settings2();
    String signature = signatureAttributeName();
    String keyAttributeName = keyAttributeName();
    // Set from a line whose name is one of the two signature attribute names. A later such line
    // replaces an earlier one.
    EncodedNumber defaultOverrides = null;
    // Collects consecutive full-length (80 chars) lines without '=' as the encoded overrides signature.
    StringBuilder overrides = new StringBuilder();

    try {
      FilteringReader reader = parseStream(s);
      Charset cs = reader.getCharset();

      for(String line = reader.readLine(); line != null; line = reader.readLine()) {
        // 61 is '='. The split is at the first '=', so a value may itself contain '='.
        int idx = line.indexOf(61);
        if (idx < 0) {
          // Any other line resets the block, as does every name=value line. So only a run of
          // 80-char lines that ends the file survives to be parsed.
          if (line.length() != 80) {
            overrides = new StringBuilder();
          } else {
            overrides.append(line);
          }

          // Lines without '=' go into the strict digest only, so the 80-char signature block is
          // excluded from the new digest.
          updateDigest(line, strictDigest, cs);
        } else {
          overrides = new StringBuilder();
          String name = line.substring(0, idx);
          String value = line.substring(idx + 1);
          // Signature attribute lines stay out of both digests and the settings. Every other
          // name=value line feeds both digests and is stored.
          if (!name.equals(signature) && !name.equals(keyAttributeName)) {
            updateDigest(line, strictDigest, cs);
            updateDigest(line, newDigest, cs);
            settings.put(name, value);
          } else {
            defaultOverrides = EncodedNumber.parseDigits64(value);
          }
        }
      }
    } catch (IOException e) {
      throw new ConfigException(e);
    }

    boolean hasSignature = false;
    if (overrides.length() > 0) {
      String signatureStr = overrides.toString();
      String paddedSignatureStr = StringUtils.surround(signatureStr, "0", false, true);

      EncodedNumber overridesValue;
      try {
        overridesValue = EncodedNumber.parseDigits61(paddedSignatureStr);
      } catch (IOException e) {
        // A malformed block is reported without its IOException cause.
        throw new InvalidConfigException();
      }

      settings.setOverrides(overridesValue);
      hasSignature = true;
    }

    if (defaultOverrides != null) {
      settings.setDefaults(defaultOverrides);
      hasSignature = true;
    }

    // At least one form of signature is required. A file with neither is rejected before any
    // digest is checked.
    if (!hasSignature) {
      throw new InvalidConfigException();
    } else {
      return settings;
    }
  }

  public static MessageDigest digestFor(byte[] data) throws ConfigException {
    int version = formatVersion(data);
    // Versions up to 2 use the same algorithm as newDigest. Later versions use SHA-512, which
    // matches finishDigest keeping the full length only above version 2.
    if (version <= 2) {
      return newDigest();
    } else {
      try {
        return MessageDigest.getInstance("SHA" + "-512");
      } catch (NoSuchAlgorithmException e) {
        throw new ConfigException(e);
      }
    }
  }

  public static int formatVersion(byte[] data) {
    // Eight bytes are needed: the seven of Format= plus one digit.
    if (data.length < "Format=".length() + 1) {
      return 1;
    } else {
      String prefix = new String(data, 0, 7, StandardCharsets.UTF_8);
      if (!prefix.equals("Format=")) {
        return 1;
      } else {
        // Only one ASCII digit is read, so Format=3 gives 3 and Format=12 gives 1.
        int value = data["Format=".length()];
        return value - 48;
      }
    }
  }

  public SignatureVerifier(@NotNull EncodedNumber modulus, @NotNull EncodedNumber exponent, boolean useDerived) {
    this.modulus = modulus;
    this.exponent = exponent;
    this.useDerived = useDerived;
  }

  public Pair readSignedContent(InputStreamOpener opener) throws IOException, ConfigException {
    // Top-level zip entries are tried first; otherwise the content is read as a plain stream.
    try {
      // opener.open is called again for the plain fallback, so it must return a fresh stream from
      // the start on every call.
      try (ZipInputStream in = new ZipInputStream(opener.open())) {
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
          // 47 is '/'. Entries with no slash, or whose last slash is at index 0 or 1, are tried,
          // and the first one that verifies is returned.
          if (entry.getName().lastIndexOf(47) <= 1) {
            try {
              return this.verifyContent(new DelegatingInputStream(in));
            } catch (ConfigException ignored) {
            }
          }
        }
      }
    } catch (IOException ignored) {
    }

    // Reached when no entry verifies or reading the zip throws an IOException. The whole content
    // is then verified as one plain stream.
    try (InputStream fis = opener.open()) {
      return this.verifyContent(fis);
    }
  }

  public Settings2 verifyStream(InputStream s) throws ConfigException {
    byte[] bytes;
    try {
      // Buffered once because the same bytes are parsed and also needed for formatVersion in
      // verifyWithKey.
      bytes = FileUtils2.readAllBytes(s);
    } catch (IOException e) {
      throw new ConfigException(e);
    }

    // Both digests run in one pass. strictDigest also covers lines without '=', while newDigest
    // covers only stored attribute lines, with an algorithm chosen by format version.
    MessageDigest strictDigest = newDigest();
    MessageDigest newDigest = digestFor(bytes);
    Settings2 settings = parseSignatureFile(new ByteArrayInputStream(bytes), strictDigest, newDigest);
    String masterSignature = settings.getString("Deriv" + "edMasterSignature");
    String tempPublic = settings.getString("Deriv" + "edPublic");
    String tempModulus = settings.getString("Deriv" + "edModulus");
    String tempPrivate = settings.getString("Deriv" + "edPrivate");
    String tempSignature = settings.getString("Deriv" + "edSignature");
    String kind = settings.getString("Kind");
    // An on-premise file must carry a derived signature, and any other kind must not carry a
    // derived private value.
    if ("on-premise".equals(kind)) {
      if (tempSignature == null) {
        throw new ConfigException();
      }
    } else if (tempPrivate != null) {
      throw new ConfigException();
    }

    // The chain is used only when useDerived is set and the master signature, derived public and
    // derived modulus are all present. Otherwise the file is checked directly against this
    // verifier's key.
    if (this.useDerived && masterSignature != null && tempPublic != null && tempModulus != null) {
      try {
        EncodedNumber temporaryPublicEncoded = EncodedNumber.parseDigits64(tempPublic);
        EncodedNumber temporaryModulusEncoded = EncodedNumber.parseDigits64(tempModulus);
        MessageDigest temporaryDigest = MessageDigest.getInstance("SHA" + "-512");
        ByteArrayOutputStream temporaryDigestStream = new ByteArrayOutputStream();
        // The message starts with the derived modulus bytes, followed by name=value pairs with no
        // separator between them.
        temporaryDigestStream.write(temporaryModulusEncoded.toBytes());
        EncodedNumber temporarySignatureEncoded;
        if (tempSignature != null) {
          temporarySignatureEncoded = EncodedNumber.parseDigits64(tempSignature);
          String temporarySignature = "Deriv" + "edSignatureAttributes";
          // The attribute list comes from the file itself. Each listed name must exist or
          // appendAttribute throws, and the attributes are hashed in list order after the id.
          String temporaryAttributes = appendAttribute(temporarySignature, settings, temporaryDigestStream);
          appendAttribute("Deriv" + "edId", settings, temporaryDigestStream);
          String[] attributes = temporaryAttributes.split(",");

          for (String attribute : attributes) {
            appendAttribute(attribute, settings, temporaryDigestStream);
          }
        } else {
          // Without a derived signature, the master signature is checked over the modulus bytes
          // alone.
          temporarySignatureEncoded = EncodedNumber.parseDigits64(masterSignature);
        }

        // The signature raised with this verifier's modulus and exponent must equal the SHA-512 of
        // the message, compared as encoded numbers.
        EncodedNumber temporaryResultEncoded = EncodedNumber.modPow(temporarySignatureEncoded, new ModPowPair(this.modulus, this.exponent));
        byte[] temporaryDigestValue = temporaryDigest.digest(temporaryDigestStream.toByteArray());
        EncodedNumber encodedTemporaryDigest = EncodedNumber.of(new BigInteger(1, temporaryDigestValue));
        if (!Objects.equals(temporaryResultEncoded, encodedTemporaryDigest)) {
          throw new ConfigException();
        }

        // With a derived private value present, the file is checked with this verifier's key.
        // Otherwise the 80-char block must verify under the derived modulus and public exponent
        // against newDigest.
        if (tempPrivate != null) {
          this.verifyWithKey(bytes, strictDigest, newDigest, settings);
        } else {
          EncodedNumber majorSignature = settings.getOverrides();
          EncodedNumber majorSignatureResultEncoded = EncodedNumber.of(new BigInteger(1, newDigest.digest()));
          if (!Objects.equals(EncodedNumber.modPow(majorSignature, new ModPowPair(temporaryModulusEncoded, temporaryPublicEncoded)), majorSignatureResultEncoded)) {
            throw new ConfigException();
          }
        }
      } catch (IOException | NoSuchAlgorithmException e) {
        throw new ConfigException(e);
      }
    } else {
      this.verifyWithKey(bytes, strictDigest, newDigest, settings);
    }

    return settings;
  }

  private void verifyWithKey(byte[] fileContents, MessageDigest strictDigest, MessageDigest newDigest, Settings2 settings) throws InvalidConfigException {
    int formatVersion = formatVersion(fileContents);
    EncodedNumber defaultOverrides = settings.getOverrides();
    EncodedNumber defaults = settings.getDefaults();
    // useDerived picks both the signature and the digest: the block with newDigest, or the
    // attribute signature with strictDigest. A missing one is rejected.
    if (this.useDerived && defaultOverrides != null) {
      this.checkDigest(deriveCached(defaultOverrides, this.modulus, this.exponent), newDigest, formatVersion);
    } else if (!this.useDerived && defaults != null) {
      this.checkDigest(deriveCached(defaults, this.modulus, this.exponent), strictDigest, formatVersion);
    } else {
      throw new InvalidConfigException();
    }
  }

  private Pair verifyContent(InputStream s) throws ConfigException {
    ByteArrayOutputStream os = new ByteArrayOutputStream(32768);
    // The tee copies each byte that verifyStream reads, and verifyStream reads the whole input, so
    // the pair holds the settings and exactly the bytes that were verified.
    Settings2 settings = this.verifyStream(new TeeInputStream(s, os));
    return new Pair(settings, os.toByteArray());
  }

  private static void checkDigest(EncodedNumber encoded, MessageDigest digest, int formatVersion) throws InvalidConfigException {
    byte[] actual = encoded.toBytes();
    // The expected bytes must match the start of the decoded signature. Extra trailing bytes are
    // not compared, e.g. 20 actual bytes against 16 expected checks the first 16, while a shorter
    // result fails.
    byte[] expected = finishDigest(digest, formatVersion);
    if (actual.length < expected.length) {
      throw new InvalidConfigException();
    }

    int minLen = Math.min(actual.length, expected.length);

    for(int i = 0; i < minLen; ++i) {
      if (actual[i] != expected[i]) {
        throw new InvalidConfigException();
      }
    }

  }

  private static Charset charsetFor(byte[] fileContents) {
    // This is the charset given to the reader, used for digest encoding rather than decoding:
    // Cp1252 up to version 2, UTF-8 after.
    if (formatVersion(fileContents) <= 2) {
      return Charset.forName("Cp1252");
    } else {
      return StandardCharsets.UTF_8;
    }
  }

  @NotNull
  private static EncodedNumber deriveCached(EncodedNumber encoded, EncodedNumber modulus, EncodedNumber exponent) {
    // Lookup and computation both run under the cache lock, so concurrent callers with an equal
    // key compute the result once, and all computations are serialized.
    synchronized(cache) {
      CacheKey cacheKey = new CacheKey(encoded, modulus, exponent);
      EncodedNumber cached = (EncodedNumber)cache.get(cacheKey);
      if (cached == null) {
        cached = EncodedNumber.modPow(encoded, new ModPowPair(modulus, exponent));
        cache.put(cacheKey, cached);
      }

      return cached;
    }
  }

  private static String appendAttribute(String attributeName, Settings2 settings, ByteArrayOutputStream out) throws ConfigException {
    // Returns the value so the caller can split a list from it. A missing attribute aborts
    // verification.
    String signature = settings.getString(attributeName);
    if (signature == null) {
      throw new ConfigException();
    } else {
      writeAttribute(attributeName, signature, out);
      return signature;
    }
  }

  private static void writeAttribute(String attributeName, String signature, ByteArrayOutputStream out) throws ConfigException {
    try {
      // Always UTF-8, whatever the format version, unlike the file digests. The catch exists only
      // because OutputStream.write declares IOException.
      out.write((attributeName + "=" + signature).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ConfigException();
    }
  }
}
