/*
 * Base type for repository objects, holding an immutable id and object type. The static hash
 * computes an object id the git way: a SHA-1 over the header "<type label> <size>\0" followed by
 * the content.
 */
package norterex;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;

public abstract class GitObject {

    @NotNull
    private final Sha1Digest id;

    @NotNull
    private final ObjectType type;

    @NotNull
    public static Sha1Digest hash(@NotNull ObjectType type, byte[] data) {
        // The header size is data.length, so it always matches the bytes hashed; two bytes of blob
        // content "hi" hash as "<label> 2\0hi".
        MessageDigest digest = newDigest(type, data.length);
        digest.update(data);
        Sha1Digest d = Sha1Digest.fromBytes(digest.digest());
        return d;
    }

    protected GitObject(@NotNull Sha1Digest id, @NotNull ObjectType type) {
        this.id = id;
        this.type = type;
    }

    @NotNull
    public final Sha1Digest getId() {
        return this.id;
    }

    @NotNull
    public final ObjectType getType() {
        return this.type;
    }

    // digest pre-filled with the git object header "<type> <size>\0"
    @NotNull
    private static MessageDigest newDigest(@NotNull ObjectType type, long size) {
        MessageDigest digest = GitRepository.newDigest();
        digest.update(ByteUtils.toBytes(type.getLabel()));
        digest.update((byte) 32);
        digest.update(ByteUtils.toBytes(Long.toString(size)));
        digest.update((byte) 0);
        return digest;
    }
}
