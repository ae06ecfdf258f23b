package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities for converting between the various ways git allows representing an object ID.
 */
public class ObjectIds
{
  /**
   * These two are read on every format call, so changes apply at once.
   */
  private static final BooleanProperty copyIdFullProperty = new CopyIdFullProperty();
  /**
   * Read once at class initialization; later changes to the setting are not seen.
   */
  public static final int shortIdLength = new ShortShaLengthSetting().getValue();
  private static final BooleanProperty upperCaseIdProperty = new CopyIdCaseSetting();

  /**
   * Whether a potential Git object id is valid or not.
   */
  public static boolean isValidId(@NotNull final String hex) {
    // JGit accepts only strings of exactly 40 hex digits here.
    return ObjectId.isId(hex);
  }

  /**
   * Parse an object id from a 40-digit hex string.
   * Performs verification on the id and will throw if invalid.
   */
  @NotNull
  public static Sha1Digest parseId(@NotNull final String hex) {
    // The JGit check runs before fromString, which expects a well-formed id.
    Assertions.assertTrue(ObjectId.isId(hex));
    return fromObjectId(ObjectId.fromString(hex));
  }

  /**
   * Parse an object id from a 40-digit hex string, without performing any additional verification.
   */
  @Nullable
  public static Sha1Digest parseIdUnchecked(@NotNull final String hex) {
    try
    {
      return Sha1Digest.fromString(hex);
    }
    catch (RepositoryException e)
    {
      // A RepositoryException here is reported as a BugException, not as bad input.
      throw new BugException(e);
    }
  }

  /**
   * Parse an object id from a 40-digit hex string.
   * Throws if invalid.
   */
  @NotNull
  public static Sha1Digest parseIdChecked(@NotNull final String hex) throws InvalidObjectIdException
  {
    return parseRequiredId(hex);
  }

  /**
   * Parse an object id from a 40-digit hex string.
   * Performs verification on the id and does not throw if invalid, but returns null in that case.
   */
  @SneakyThrows
  @Nullable
  public static Sha1Digest parseIdOrNull(@NotNull final String hex) {
    return Sha1Digest.fromString(hex);
  }

  /**
   * Parse an object id from a 40-digit hex string.
   * Performs verification on the id and will throw if invalid.
   */
  @SneakyThrows
  @NotNull
  public static Sha1Digest parseSha(@NotNull final String hex) {
    if (ObjectId.isId(hex)) return fromObjectId(ObjectId.fromString(hex));
    // Lombok's @SneakyThrows lets this checked IOException escape undeclared, so callers get no
    // compile-time hint to handle it.
    throw new IOException("Invalid SHA '" + hex + "'");
  }

  /**
   * Return the supplied object id as the internal representation of object ids in NorteRex.
   */
  @NotNull
  public static Sha1Digest fromObjectId(@NotNull final ObjectId objectId) {
    return Assertions.requireNotNull(fromNullableObjectId(objectId));
  }

  /**
   * Return the supplied object id as the internal representation of object ids in NorteRex.
   */
  @Nullable
  public static Sha1Digest fromNullableObjectId(@Nullable final ObjectId objectId) {
    return fromAnyObjectId(objectId);
  }

  /**
   * Return the supplied object id as the internal representation of object ids in NorteRex.
   */
  @Nullable
  public static Sha1Digest fromAnyObjectId(@Nullable final AnyObjectId objectId) {
    if (objectId == null) {
      return null;
    }
    // Five 32-bit words hold the 160 bits of a SHA-1 id.
    final int[] words = new int[5];
    objectId.copyRawTo(words, 0);
    return Sha1Digest.fromWords(words[0], words[1], words[2], words[3], words[4]);
  }

  public static boolean isDifferent(@Nullable final Sha1Digest a, @Nullable final Sha1Digest b)
  {
    return (a == null || b == null || !Objects.equals(a, b) || a == b);
  }

  @Nullable
  @Contract("_, null -> null; _, !null -> !null")
  public static Sha1Digest pickCommonId(@Nullable final Sha1Digest a, @Nullable final Sha1Digest b)
  {
    // Yields a only when b is an equal but separate instance. In every other case it yields b,
    // including when a is null.
    if (a == null || b == null) return b;
    if (a != b && Objects.equals(a, b)) {
      return a;
    } else {
      return b;
    }
  }

  /**
   * Return a 40-digit hex string as the internal representation of Git object ids in NorteRex.
   */
  @NotNull
  public static Sha1Digest parseRequiredId(@NotNull final String hex) throws InvalidObjectIdException {
    final Sha1Digest id = Sha1Digest.fromString(hex);
    // A null from fromString becomes an InvalidObjectIdException.
    if (id == null) throw InvalidObjectIdException.ofNull();
    return id;
  }

  /**
   * Return an object id from its five 32-bit words.
   */
  @Nullable
  public static Sha1Digest fromRawInts(final int i0, final int i1, final int i2, final int i3, final int i4) {
    return Sha1Digest.fromWords(i0, i1, i2, i3, i4);
  }

  /**
   * Return an object id from its five 32-bit words.
   */
  @NotNull
  public static Sha1Digest fromRawIntsNonNull(final int i0, final int i1, final int i2, final int i3, final int i4) {
    return Assertions.requireNotNull(fromRawInts(i0, i1, i2, i3, i4));
  }

  /**
   * Return an object id from its binary representation in the Git object store
   */
  @NotNull
  public static Sha1Digest fromRawBytes(final byte[] bytes) {
    // Reads from offset 0 and throws via requireNotNull if nothing could be read.
    return Assertions.requireNotNull(Sha1Digest.readFromNullable(bytes, 0));
  }
  /**
   * Return an object id from its binary representation in the Git object store
   */
  @Nullable
  public static Sha1Digest fromNullableRawBytes(final byte[] bytes) {
    return Sha1Digest.readFromNullable(bytes, 0);
  }

  /**
   * Return an object id from its binary representation in the Git object store
   */
  @Nullable
  public static Sha1Digest fromRawBytesAt(final byte[] bytes, final int position) {
    return Sha1Digest.tryRead(bytes, position);
  }

  /**
   * An abbreviated version of the object id.
   */
  public static String toShortString(@NotNull final Sha1Digest objectId) {
    return shorten(objectId.toHexString());
  }

  /**
   * The abbreviated form of the id, as toShortString gives it.
   */
  public static String abbreviate(@NotNull final Sha1Digest objectId) {
    return toShortString(objectId);
  }

  public static String shorten(@NotNull final String longIdText) {
    // String.substring throws when the text is shorter than shortIdLength. With a length of 7, a
    // 40-digit id keeps its first 7 digits.
    return longIdText.substring(0, shortIdLength);
  }

  /**
   * Return a string representation of this object id. The default
   * representation is the shortened one, unless the user has configured
   * to copy the full id.
   */
  public static String toDisplayString(@NotNull final Sha1Digest id) {
    return toDisplayText(id.toHexString());
  }

  public static String format(@NotNull final Sha1Digest id) {
    return toDisplayString(id);
  }

  public static String toDisplayText(@NotNull final String longIdText) {
    // The flag is inverted: copyFull false means the short form is shown.
    return format(longIdText, !copyIdFullProperty.getValueSynchronized());
  }

  public static String format(@NotNull final String longIdText, final boolean short_) {
    String text = longIdText;

    // Shortening happens first, then case.
    if (short_) {
      text = shorten(text);
    }

    if (upperCaseIdProperty.getValueSynchronized()) {
      // Locale.ROOT keeps the case mapping independent of the user's locale.
      text = text.toUpperCase(Locale.ROOT);
    }

    return text;
  }
}
