package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Header values of the commit being parsed: tree, parents, author, committer and commit time, on
 * top of the message, signature and encoding kept by the base parsers. CommitParser reuses one
 * instance for every commit.
 */
class CommitHeaders extends PersonHeaderParser {

    @Nullable
    Sha1Digest tree;

    @Nullable
    Sha1Digest[] parents;

    @Nullable
    PersonIdent2 author;

    @Nullable
    PersonIdent2 committer;

    /**
     * Committer time in seconds; negative until a committer line is read.
     */
    long commitTime;

    public CommitHeaders(@NotNull PersonMapper personMapper) {
        super(personMapper);
    }

    /**
     * Starts a new commit: clears the values of the previous one and sets the tree.
     */
    void setObjectAndTree(@NotNull GitObject obj, @NotNull Sha1Digest tree) {
        // Every per-commit field is reset because the instance is reused. Otherwise a commit
        // without author or committer would keep the previous commit's values.
        setObject(obj);
        this.tree = tree;
        this.parents = CommitParser.NO_PARENTS;
        this.author = null;
        this.committer = null;
        this.commitTime = -1;
    }

    @Override
    public int parseHeader(byte first, byte[] raw, int ptr, Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException {
        // The first-byte test skips the prefix match for all other header lines.
        if (first == 'a') {
            int aB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.AUTHOR);
            if (aB >= 0) {
                this.author = parsePerson(raw, aB);
                // Returns the end of the line so parsing continues after this header.
                return GitTextUtils.findLineEnd(raw, aB);
            }
        }
        if (first == 'c') {
            int cB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.COMMITTER);
            if (cB >= 0) {
                this.committer = parsePerson(raw, cB);
                // getWhen is in milliseconds; dividing by 1000 gives seconds, so 5999 becomes 5.
                this.commitTime = this.committer.getWhen().getTime() / 1000L;
                return GitTextUtils.findLineEnd(raw, cB);
            }
        }
        // Other lines go to the base parsers, including an 'a' or 'c' line with another prefix.
        return super.parseHeader(first, raw, ptr, id);
    }
}
