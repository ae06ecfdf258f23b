/*
 * Wraps a Sha1Digest as a note key, made from random bytes, from an existing digest or by parsing
 * a hex id. Equality and hashing go through the digest alone.
 */
package norterex;

import java.security.MessageDigest;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteKey {
	private final Sha1Digest hash;

	public static NoteKey generate(Random random) {
		MessageDigest digest = GitRepository.newDigest();
		// A random buffer as long as the digest output is hashed, so a generated key has the same
		// length and form as a parsed one.
		byte bytes[] = new byte[digest.getDigestLength()];
		random.nextBytes(bytes);
		digest.update(bytes);
		return new NoteKey(ObjectIds.fromRawBytes(digest.digest()));
	}

	@NotNull
	public static NoteKey fromHash(@NotNull Sha1Digest id) {
		return new NoteKey(id);
	}

	@Nullable
	public static NoteKey parse(@NotNull String id) {
		// Invalid input yields null rather than an exception, so callers such as NoteEntry must
		// handle a null result.
		return !ObjectIds.isValidId(id) ? null : new NoteKey(ObjectIds.parseId(id));
	}

	private NoteKey(@NotNull Sha1Digest id) {
		hash = id;
	}

	public String toString() {
		return hash.toHexString();
	}

	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == NoteKey.class) {
			return hash.equals(((NoteKey) obj).hash);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return hash.hashCode();
	}

	@NotNull
	public String toHexString() {
		// Returns the short form; toString and toPlainString give the full hex.
		String v = ObjectIds.toShortString(hash);
		return v;
	}

	public String toPlainString() {
		return hash.toHexString();
	}
}
