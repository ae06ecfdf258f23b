/*
 * Serializes a commit into git's text object format. The output is a tree line, one parent line
 * per list entry in order, optional author and committer lines, a blank line and the message. Ids
 * are written as hex, and all text is encoded as UTF-8 with no encoding header.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitWriter {

    public byte[] write(@NotNull Sha1Digest tree, @NotNull List<Sha1Digest> parents, @Nullable PersonIdent2 author, @Nullable PersonIdent2 committer, @NotNull String message) {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        try {
            tmp.write(CommitParser.TREE);
            tmp.write(tree.toHexString().getBytes(StandardCharsets.UTF_8));
            // 10 is '\n', which ends each header line.
            tmp.write(10);
            for (Sha1Digest parent : parents) {
                tmp.write(CommitParser.PARENT);
                tmp.write(parent.toHexString().getBytes(StandardCharsets.UTF_8));
                tmp.write(10);
            }
            if (author != null) {
                tmp.write(CommitParser.AUTHOR);
                tmp.write(formatPerson(author));
                tmp.write(10);
            }
            if (committer != null) {
                tmp.write(CommitParser.COMMITTER);
                tmp.write(formatPerson(committer));
                tmp.write(10);
            }
            // The blank line separates headers from the message; the message is written as given,
            // with no trailing newline added.
            tmp.write(10);
            tmp.write(message.getBytes(StandardCharsets.UTF_8));
            return tmp.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream writes to memory and does not throw IOException; the catch
            // exists because OutputStream.write(byte[]) declares it.
            throw new BugException();
        }
    }

    /**
     * Produces "Name <email> seconds offset"; milliseconds are divided by 1000 and truncated, so
     * 1500 ms becomes 1.
     */
    private static byte[] formatPerson(PersonIdent2 ident) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(ident.getName());
        buffer.append(" <");
        buffer.append(ident.getEmail());
        buffer.append("> ");
        buffer.append(ident.getWhen().getTime() / 1000L);
        buffer.append(' ');
        appendOffset(buffer, ident.getTimeZoneOffset());
        return buffer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The offset is in minutes and is written as a sign plus zero-padded hours and minutes: -330
     * gives "-0530" and 120 gives "+0200".
     */
    private static void appendOffset(StringBuilder buffer, int offset) {
        if (offset < 0) {
            buffer.append('-');
            offset = -offset;
        } else {
            buffer.append('+');
        }
        int p1 = offset / 60;
        if (p1 < 10) {
            buffer.append('0');
        }
        buffer.append(p1);
        int p2 = offset % 60;
        if (p2 < 10) {
            buffer.append('0');
        }
        buffer.append(p2);
    }
}
