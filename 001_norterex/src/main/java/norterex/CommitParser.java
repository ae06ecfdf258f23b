/*
 * Turns raw commit and annotated-tag objects read through an ObjectReader into commit data and tag
 * records. readCommit peels one tag level down to a commit and does a light parse that needs only
 * the tree, the parents and the committer time. readFullCommit parses every header and the message
 * but does not peel tags. Tree and parent ids are read at fixed byte offsets, and the remaining
 * headers go to the header parsers. The same CommitHeaders, TagObjectParser and ObjectRef are
 * reused across calls, so each parse overwrites the previous state and results are copied into new
 * objects before returning.
 */
package norterex;

import java.util.Arrays;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitParser {

    private static final Logger2 LOG = Log.getLogger("git.object.commit");

    static final Sha1Digest[] NO_PARENTS = new Sha1Digest[0];

    /**
     * Header prefixes include their trailing space; CommitWriter writes with these same arrays.
     */
    static final byte[] AUTHOR = ByteUtils.toBytes("author ");

    static final byte[] COMMITTER = ByteUtils.toBytes("committer ");

    static final byte[] ENCODING = ByteUtils.toBytes("encoding ");

    static final byte[] GPGSIG = ByteUtils.toBytes("gpgsig ");

    static final byte[] OBJECT = ByteUtils.toBytes("object ");

    static final byte[] PARENT = ByteUtils.toBytes("parent ");

    static final byte[] TAG = ByteUtils.toBytes("tag ");

    static final byte[] TAGGER = ByteUtils.toBytes("tagger ");

    static final byte[] TREE = ByteUtils.toBytes("tree ");

    static final byte[] TYPE = ByteUtils.toBytes("type ");

    /**
     * Mutable parse buffer overwritten by every parseCommit call; its values are only valid until
     * the next call.
     */
    private final CommitHeaders commitHeaders;

    private final TagObjectParser tagHeaders;

    private final ShallowCommits replacements;

    private final ObjectRef refHolder;

    public CommitParser(@NotNull ShallowCommits replacements, @NotNull PersonMapper personMapper) {
        this.replacements = replacements;
        this.commitHeaders = new CommitHeaders(personMapper);
        this.tagHeaders = new TagObjectParser(personMapper);
        this.refHolder = new ObjectRef();
    }

    @NotNull
    public CommitData readCommit(@NotNull Sha1Digest id, @NotNull ObjectReader r, boolean realCommit) throws MissingObjectException2 {
        // refHolder is shared, so the returned ref is overwritten by the next read on this parser.
        ObjectRef ref = walkCommit(id, r, this.refHolder);
        return toCommit(ref, realCommit);
    }

    @NotNull
    public Commit2 readFullCommit(@NotNull Sha1Digest id, @NotNull ObjectReader r, boolean realCommit) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
        // No tag peeling here: a non-commit object is rejected by parseCommit with
        // UnexpectedTypeException.
        GitObject object = r.read(id, null);
        return toFullCommit(this.refHolder.set(id, object), realCommit);
    }

    @NotNull
    public SignedCommit readTag(@NotNull Sha1Digest id, @NotNull ObjectReader r) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
        RawObjectLoader raw = (RawObjectLoader) r.read(id, ObjectType.tag);
        return parseTag(raw, this.tagHeaders);
    }

    @NotNull
    Commit2 toFullCommit(@NotNull ObjectRef ref, boolean realCommit) {
        // The shallow set is consulted only when realCommit is true; otherwise stored parents are
        // kept as written.
        parseCommit(ref, realCommit ? this.replacements : null, this.commitHeaders, true);
        return Commit2.create(ref.id, Assertions.requireNotNull(this.commitHeaders.tree), this.commitHeaders.author, this.commitHeaders.committer,
                this.commitHeaders.commitTime, this.commitHeaders.message, this.commitHeaders.signature, Arrays.asList(Assertions.requireNotNull(this.commitHeaders.parents)), ref.altId);
    }

    @NotNull
    private CommitData toCommit(@NotNull ObjectRef ref, boolean realCommit) {
        parseCommit(ref, realCommit ? this.replacements : null, this.commitHeaders, false);
        return new CommitData(ref.id, Assertions.requireNotNull(this.commitHeaders.tree), this.commitHeaders.commitTime,
                Arrays.asList(Assertions.requireNotNull(this.commitHeaders.parents)), ref.altId);
    }

    @SneakyThrows
    private ObjectRef walkCommit(Sha1Digest id, ObjectReader r, ObjectRef ref) throws MissingObjectException2 {
        GitObject o = r.read(id, null);
        ObjectType type = o.getType();
        if (type == ObjectType.commit) {
            return ref.set(id, o);
        }
        if (type == ObjectType.tag) {
            SignedCommit c = parseTag((RawObjectLoader) o, this.tagHeaders);
            // Only one tag level is followed, and only to a commit; a tag pointing to another tag
            // or a tree is rejected, reporting the tag's own id.
            if (c.getAuthor() == ObjectType.commit) {
                Sha1Digest objectId = c.getCommitter();
                return ref.set(objectId, r.read(objectId, ObjectType.commit));
            }
            throw new UnexpectedTypeException(id, ObjectType.tag, ObjectType.commit);
        }
        throw new UnexpectedTypeException(id, type, ObjectType.commit);
    }

    @SneakyThrows
    private static void parseCommit(@NotNull ObjectRef ref, @Nullable ShallowCommits shallow, @NotNull CommitHeaders headers, boolean extended) {
        GitObject obj = ref.object;
        ObjectType type = obj.getType();
        Sha1Digest id = obj.getId();
        if (type != ObjectType.commit) {
            throw new UnexpectedTypeException(id, type, ObjectType.commit);
        }
        byte[] raw = ((RawObjectLoader) obj).getData();
        // The tree id starts at offset 5, right after the 5-byte "tree " prefix.
        headers.setObjectAndTree(obj, Sha1Digest.read(raw, 5));
        // "parent " lines have a fixed length and start right after the fixed-length "tree " line
        int ptr = 46;
        int nParents = 0;
        // 112 is 'p', and only this first byte is checked. The tree line is 5 + 40 + 1 = 46 bytes
        // and each parent line is 7 + 40 + 1 = 48, so with two parents the next header starts at
        // 46 + 96 = 142.
        while (ptr < raw.length && raw[ptr] == 112) {
            Sha1Digest p = Sha1Digest.read(raw, ptr + 7);
            switch (nParents) {
                case 0:
                    headers.parents = new Sha1Digest[]{p};
                    nParents++;
                    break;
                case 1:
                    headers.parents = new Sha1Digest[]{headers.parents[0], p};
                    nParents++;
                    break;
                default:
                    // One or two parents get exactly sized arrays; from the third on, the array
                    // doubles when full. For example, three parents go from length 2 to 4.
                    if (headers.parents.length <= nParents) {
                        headers.parents = Arrays.copyOf(headers.parents, headers.parents.length * 2);
                    }
                    headers.parents[nParents++] = p;
                    break;
            }
            ptr += 48;
        }
        // Only the doubling branch leaves spare slots, for example length 4 holding 3 parents,
        // which is trimmed to 3 here.
        if (nParents != headers.parents.length) {
            Assertions.assertTrue(nParents >= 3);
            headers.parents = Arrays.copyOf(headers.parents, nParents);
        }
        // Matched against ref.id, the requested or tag-peeled id, not the object's own altId.
        if (shallow != null && shallow.contains(ref.id)) {
            headers.parents = NO_PARENTS;
        }
        if (!extended) {
            // only the committer time is needed
            while (ptr != -1 && ptr < raw.length) {
                byte first = raw[ptr];
                // The time is the number after the closing '>' of the ident, i.e. the seconds
                // field of "committer Name <mail> 1234 +0000".
                if (first == 'c' && (ptr = GitTextUtils.matchPrefix(raw, ptr, COMMITTER)) >= 0) {
                    ptr = GitTextUtils.findDelimiter(raw, ptr, '>');
                    long when = GitTextUtils.parseLong(raw, new ParseCursor(ptr));
                    headers.commitTime = checkTime(when, id);
                    return;
                } else if (first == '\n') {
                    return;
                } else {
                    ptr = GitTextUtils.findLineEnd(raw, ptr);
                }
            }
            return;
        }
        // Extended parsing hands every remaining header to CommitHeaders and then reads the
        // message.
        parseHeaders(headers, raw, ptr, id);
        if (headers.tree == null || headers.parents == null) {
            throw new RepositoryException("Invalid commit '" + id + "'");
        } else if (headers.commitTime < 0) {
            headers.commitTime = 0;
        }
    }

    /**
     * Clamps negative committer times to 0 with a warning; for example, -5 becomes 0 and 1700
     * stays 1700.
     */
    private static long checkTime(long when, Sha1Digest id) {
        if (when < 0) {
            LOG.warn("Commit '" + id + "' has negative time (" + when + "), resetting to 0");
            return 0;
        }
        return when;
    }

    @SneakyThrows
    private static SignedCommit parseTag(RawObjectLoader raw, TagObjectParser headers) throws CorruptObjectException2, InvalidObjectIdException, UnexpectedTypeException {
        ObjectType type = raw.getType();
        Sha1Digest id = raw.getId();
        if (type != ObjectType.tag) {
            throw new UnexpectedTypeException(id, type, ObjectType.commit);
        }
        // Clears the tag fields left from the previous tag before parsing from offset 0.
        headers.setObject(raw);
        parseHeaders(headers, raw.getData(), 0, id);
        // The object, type and tag headers are required, while the tagger and message may be
        // absent.
        if (headers.objectId == null || headers.objectType == null || headers.tagName == null) {
            throw new RepositoryException("Invalid annotated tag '" + id + "'");
        }
        return new SignedCommit(id, headers.objectType, headers.objectId, headers.tagger, headers.message);
    }

    /**
     * Feeds header lines to the parser until the blank separator line. Each parseHeader call
     * returns the index after the header it consumed.
     */
    private static void parseHeaders(ObjectHeaderParser headers, byte[] raw, int ptr, Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException {
        while (ptr < raw.length) {
            byte first = raw[ptr];
            if (first == '\n') {
                // Moves past the separator newline, so ptr lands on the first byte of the message
                // body.
                ptr = GitTextUtils.findLineEnd(raw, ptr);
                break;
            }
            ptr = headers.parseHeader(first, raw, ptr, id);
        }
        // With no blank line, or nothing after it, the message keeps its current value.
        if (ptr >= raw.length) {
            return;
        }
        // Decodes with the encoding from an "encoding" header, which setObject defaults to UTF-8.
        headers.message = GitTextUtils.decodeString(headers.encoding, raw, ptr, raw.length);
    }
}
