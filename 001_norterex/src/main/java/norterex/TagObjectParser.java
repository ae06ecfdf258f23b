/*
 * Parses annotated-tag headers: object, type, tag and tagger. Other headers, including encoding
 * and gpgsig, are passed to the base parser. setObject must be called before each tag, because it
 * clears the fields and supplies the id used in type errors.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TagObjectParser extends PersonHeaderParser {

    /**
     * Reused cursor: parseObjectType reads from and advances its position.
     */
    private final ParseCursor cursor = new ParseCursor();

    @Nullable
    Sha1Digest objectId;

    @Nullable
    ObjectType objectType;

    @Nullable
    String tagName;

    @Nullable
    PersonIdent2 tagger;

    public TagObjectParser(@NotNull PersonMapper personMapper) {
        super(personMapper);
    }

    @Override
    public int parseHeader(byte first, byte[] raw, int ptr, Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException {
        if (first == 'o') {
            int oB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.OBJECT);
            if (oB >= 0) {
                // The target id is read directly after the "object " prefix.
                this.objectId = Sha1Digest.read(raw, oB);
                return GitTextUtils.findLineEnd(raw, oB);
            }
        }
        if (first == 't') {
            int oB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.TYPE);
            if (oB >= 0) {
                this.cursor.position = oB;
                // Reads the type name up to the newline (byte 10); the cursor then points past it,
                // which becomes the next header start.
                this.objectType = GitTextUtils.parseObjectType(raw, (byte) 10, this.cursor, this.object.getId());
                return this.cursor.position;
            }
            // "tag " and "tagger " differ at their fourth byte (space vs 'g'), so this check never
            // matches a tagger line.
            oB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.TAG);
            if (oB >= 0) {
                int oE = GitTextUtils.findLineEnd(raw, oB);
                // oE - 1 excludes the newline; the tag name is always decoded as UTF-8, whatever
                // the encoding header says.
                this.tagName = GitTextUtils.decodeString(StandardCharsets.UTF_8, raw, oB, oE - 1);
                return oE;
            }
            oB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.TAGGER);
            if (oB >= 0) {
                this.tagger = parsePerson(raw, oB);
                return GitTextUtils.findLineEnd(raw, oB);
            }
        }
        return super.parseHeader(first, raw, ptr, id);
    }

    @Override
    protected void setObject(@NotNull GitObject obj) {
        // Clears the base fields too, so nothing from the previous tag leaks into this one.
        super.setObject(obj);
        this.objectId = null;
        this.objectType = null;
        this.tagName = null;
        this.tagger = null;
    }
}
