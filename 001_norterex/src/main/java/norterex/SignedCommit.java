/*
 * Holds a commit digest with its author, committer, optional signer and optional signature text.
 * isSigned counts a commit as signed only when its trimmed signature contains both PGP signature
 * armor markers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SignedCommit {
    @NotNull
    private final Sha1Digest commit;
    @NotNull
    private final ObjectType author;
    @NotNull
    private final Sha1Digest committer;
    @Nullable
    private final PersonIdent2 signer;
    @Nullable
    private final String signature;

    /**
     * A null commit, a missing signature or text lacking either marker returns false; the check is
     * only for the presence of both marker strings, in any order.
     */
    public static boolean isSigned(@Nullable SignedCommit signedCommit) {
        if (signedCommit == null) return false;
        String trimmed = StringUtils.trimToNull(signedCommit.signature);
        return trimmed != null &&
                trimmed.contains("BEGIN PGP SIGNATURE") &&
                trimmed.contains("END PGP SIGNATURE");
    }

    public SignedCommit(@NotNull Sha1Digest commit,
                        @NotNull ObjectType author,
                        @NotNull Sha1Digest committer,
                        @Nullable PersonIdent2 signer,
                        @Nullable String signature) {
        this.commit = commit;
        this.author = author;
        this.committer = committer;
        this.signer = signer;
        this.signature = signature;
    }

    @NotNull
    public ObjectType getAuthor() {
        return author;
    }

    @NotNull
    public Sha1Digest getCommitter() {
        return committer;
    }

    @Nullable
    public PersonIdent2 getSigner() {
        return signer;
    }

    @Nullable
    public String getSignature() {
        return signature;
    }
}
