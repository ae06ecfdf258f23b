/*
 * Static helpers for comment display and deletion. They shorten a subject to one plain-text
 * sentence and build a "date/hash" header. They run the delete confirmation flow and bracket a
 * commit renderer with temporary sink colours and indent.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommentUtils {
    @NotNull
    public static String summaryOf(@NotNull CommentRow comment) {
        // The subject is reduced to its first sentence, as firstSentence does.
        return firstSentence(comment.getSubject());
    }

    @NotNull
    public static String firstSentence(@NotNull String text) {
        String result = MarkdownRenderer.toPlainText(text);
        // Any tab, carriage return or newline ends the summary. In that case the period rule below
        // is skipped.
        int lineBreak = StringUtils.indexOfAny(result, "\t\r\n");
        int dot;
        if (lineBreak >= 0) {
            result = result.substring(0, lineBreak);
        } else {
            // a period only ends the sentence if no space precedes it and a space or the end follows it
            dot = result.indexOf(".", 1);
            if (dot > 0 && result.charAt(dot - 1) == ' ') {
                dot = -1;
            }

            if (dot >= 0 && dot + 1 < result.length() && result.charAt(dot + 1) != ' ') {
                dot = -1;
            }

            if (dot >= 0) {
                result = result.substring(0, dot);
            }
        }

        // The result is capped at 1000 characters: 997 kept plus "..." makes exactly 1000.
        if (result.length() > 1000) {
            result = result.substring(0, 997) + "...";
        }

        return result;
    }

    public static String formatHeader(@NotNull CommentRow comment, @NotNull DateFormatProvider formatter) {
        return formatStamp(comment.getDate(), comment.getHash(), formatter);
    }

    public static void confirmDelete(@NotNull List<CommentRow> comments, @NotNull DateFormatProvider formatter, @NotNull OptionHandler2 callback, @NotNull ShellScope owner) {
        // Callers must pass at least one comment. CommentDeleteAction.canDelete also rejects lists
        // with none left to delete.
        Assertions.assertTrue(comments.size() > 0);
        // Filtering happens on a copy, so the caller's list, which the callback later deletes, is
        // left unchanged.
        List remaining = new ArrayList(comments);
        Iterator iterator = remaining.iterator();

        while(iterator.hasNext()) {
            CommentRow comment = (CommentRow)iterator.next();
            if (comment.isDeleted()) {
                iterator.remove();
            }
        }

        if (remaining.isEmpty()) {
            // Every comment was already deleted, so a warning is shown instead of a dialog and the
            // callback never runs.
            MessageDialogs.showWarningLater("sgLogCommentDeleteDeletedAlready", "Delete Comment", "Comments are deleted already.", "There are no more comments which can be deleted.", false, owner, new ComponentKind[0]);
        } else {
            String message;
            String key;
            // One comment is named by its header. Several are counted. Each form uses its own
            // dialog key.
            if (remaining.size() == 1) {
                message = "Do you really want to delete comment '" + formatHeader((CommentRow)remaining.getFirst(), formatter) + "'?";
                key = "sgLogCommentDeleteConfirm";
            } else {
                message = "Do you really want to delete " + remaining.size() + " comments?";
                key = "sgLogCommentsDeleteConfirm";
            }

            OptionDialog dialog = new OptionDialog(key, "Delete Comment", message, "Comments can't be restored after deletion.", "Delete Comment", true, owner);
            dialog.show(callback);
        }
    }

    public static boolean paintWithClip(CommitRenderer renderer, StyledTextSink sink, DateFormat format, ColorValue backgroundColor, ColorValue foregroundColor) {
        // enterClip and restoreClip must be paired around prepare. The foreground saved here is
        // what restoreClip puts back.
        ColorValue previousForeground = enterClip(sink, backgroundColor, foregroundColor);
        boolean painted = renderer.prepare(sink, format);
        restoreClip(sink, previousForeground);
        return painted;
    }

    @Nullable
    public static ColorValue enterClip(StyledTextSink sink, ColorValue backgroundColor, ColorValue foregroundColor) {
        // Indent -1 and the line background are set for the clipped block. restoreClip resets them
        // to 0 and null rather than to their earlier values.
        sink.setIndentLevel(-1);
        sink.setLineBackground(backgroundColor);
        ColorValue previousForeground = sink.getForeground();
        sink.setForeground(foregroundColor);
        return previousForeground;
    }

    public static void restoreClip(StyledTextSink sink, @Nullable ColorValue foregroundColor) {
        sink.setLineBackground((ColorValue) null);
        sink.setIndentLevel(0);
        sink.setForeground(foregroundColor);
    }

    private static String formatStamp(Date date, String hash, @NotNull DateFormatProvider formatter) {
        // For example a date formatted as "12.03.20" and hash "abc" give "12.03.20/abc".
        return formatter.getDateFormat().format(date) + "/" + hash;
    }
}
