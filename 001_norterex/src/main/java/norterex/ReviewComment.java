/*
 * Abstract base for a review comment shown as a CommentRow. It wraps a ReviewCommentData record, a
 * list of entries and three flags, and answers the row interface by reading them. Name, date, body
 * and user digest come from the data. Discard and rollback selection and the ref path come from
 * the data's message. prepare and writeContent write a short summary and then a gray suffix naming
 * refs the message marks as missing, while render hands the whole body to the Markdown renderer. A
 * parent line comment can be attached after construction.
 */
package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.R;

abstract class ReviewComment implements CommentRow {
    private final ReviewCommentData context;
    private final List entries;
    /**
     * The flags surface under row-interface names: resolved through isStageAllowed, active through
     * isStageSelected and draft through isEditable.
     */
    private final boolean resolved;
    private final boolean active;
    private final boolean draft;
    private final ReviewLinkCreator renderer;

    /**
     * The only mutable field. It stays null until setParent is called, which only code in this
     * package can do.
     */
    private ReviewLineComment parent;

    protected ReviewComment(@NotNull ReviewCommentData context, @NotNull List entries, boolean resolved, boolean active, boolean draft, @NotNull ReviewLinkCreator renderer) {
        if (context == null) throwNotNull(0);
        if (entries == null) throwNotNull(1);
        if (renderer == null) throwNotNull(2);
        this.context = context;
        this.entries = entries;
        this.resolved = resolved;
        this.active = active;
        this.draft = draft;
        this.renderer = renderer;
    }

    @Override
    public final boolean isStageSelected() {
        return this.active;
    }

    @Override
    public final boolean isStageAllowed() {
        return this.resolved;
    }

    @Override
    @NotNull
    public final String getHash() {
        String name = this.context.getContent().getName();
        if (name == null) throwNotNull(3);
        return name;
    }

    @Override
    @NotNull
    public final List getParents() {
        // A read-only view, not a copy, so later changes to the list made by its owner show
        // through while callers cannot modify it.
        List parents = Collections.unmodifiableList(this.entries);
        if (parents == null) throwNotNull(4);
        return parents;
    }

    @Override
    @NotNull
    public final String getSubject() {
        String message = this.context.getBody();
        if (message == null) throwNotNull(5);
        return message;
    }

    @Override
    @NotNull
    public final Sha1Digest getCommitId() {
        Sha1Digest id = this.context.getUser();
        if (id == null) throwNotNull(6);
        return id;
    }

    @Override
    @NotNull
    public final Date getDate() {
        Date date = this.context.getContent().getWhen();
        if (date == null) throwNotNull(7);
        return date;
    }

    @Override
    public final String toString() {
        return this.context.toString();
    }

    @Override
    public final boolean isDiscardSelected() {
        // Only the presence of the included-ids set counts here, so an empty set still reports
        // true, unlike writeDetails, which writes nothing for it.
        return this.getContext().getMessage().getIncludedIds() != null;
    }

    @Override
    public final boolean isRollbackSelected() {
        return this.getContext().getMessage().getExcludedIds() != null;
    }

    @Override
    public final boolean isChanged() {
        return false;
    }

    @Override
    @Nullable
    public final FsPath getRef() {
        return this.getContext().getMessage().getPath();
    }


    @Override
    public final boolean prepare(@NotNull StyledTextSink sink, @NotNull DateFormat format) {
        if (sink == null) throwNotNull(8);
        if (format == null) throwNotNull(9);

        // Output order is the content name, the text " commented on ", the date in the caller's
        // format, then the missing-ref details. The method returns true on every path.
        sink.setPath(getHash());

        sink.getLogger(" commented on ");
        sink.setPath(format.format(this.getDate()));

        writeDetails(sink);

        return true;
    }

    @Override
    public final void render(@NotNull StyledTextSink sink) {
        if (sink == null) throwNotNull(10);
        MarkdownRenderer.render(this.context.getBody(), sink, R.COMMENT_BACKGROUND, this.renderer);
    }

    @Override
    public final void writeContent(@NotNull StyledTextSink sink) {
        if (sink == null) throwNotNull(11);
        // Writes only the first sentence of the body, followed by the same missing-ref details
        // that prepare writes.
        sink.getLogger(CommentUtils.firstSentence(this.context.getBody()));
        writeDetails(sink);
    }

    @NotNull
    public final ReviewCommentData getContext() {
        ReviewCommentData data = this.context;
        if (data == null) throwNotNull(12);
        return data;
    }

    public final boolean isEditable() {
        return this.draft;
    }

    @Nullable
    public final ReviewLineComment getParent() {
        return this.parent;
    }

    final void setParent(ReviewLineComment parent) {
        this.parent = parent;
    }

    /**
     * Writes a gray parenthesized suffix listing, in TextualComparator order, the missing refs
     * from the included and excluded sets. With included missing {a} and excluded missing {c} it
     * writes " (not yet present in 'a'; deleted in 'c')". It writes nothing when neither set has a
     * missing ref.
     */
    private void writeDetails(StyledTextSink out) {
        Set addRefs = collectNames(this.context.getMessage().getIncludedIds());
        Set delRefs = collectNames(this.context.getMessage().getExcludedIds());

        if (addRefs == null && delRefs == null) {
            return;
        }

        out.setForeground(new ColorValue(Colors.GRAY));

        out.getLogger(" (");

        if (addRefs != null) {
            out.setPath("not yet present in ");
            Iterator it = CollectionUtils.sortedCopy(addRefs, TextualComparator.INSTANCE).iterator();
            while (it.hasNext()) {
                RefName name = (RefName) it.next();
                out.setPath("'" + name.toText() + "'");
                if (it.hasNext()) {
                    out.getLogger(", ");
                }
            }
            // The semicolon is written only when both groups appear.
            if (delRefs != null) {
                out.getLogger("; ");
            }
        }

        if (delRefs != null) {
            out.setPath("deleted in ");
            Iterator it = CollectionUtils.sortedCopy(delRefs, TextualComparator.INSTANCE).iterator();
            while (it.hasNext()) {
                RefName name = (RefName) it.next();
                out.setPath("'" + name.toText() + "'");
                if (it.hasNext()) {
                    out.getLogger(", ");
                }
            }
        }

        out.getLogger(")");

        // Clears the foreground after the closing parenthesis so text written to the sink
        // afterwards is not gray.
        out.setForeground((ColorValue) null);
    }

    // Returns null when there are no missing refs, so that no details are written for them.
    @Nullable
    private static Set collectNames(@Nullable Set allNames) {
        Set names = new HashSet();
        // A null input set yields no details, just like a set that has no missing refs.
        if (allNames == null) {
            return null;
        }

        for (Iterator it = allNames.iterator(); it.hasNext(); ) {
            RefStatus status = (RefStatus) it.next();
            // Only MissingRefStatus entries contribute names; other statuses are skipped.
            if (!(status instanceof MissingRefStatus)) {
                continue;
            }

            MissingRefStatus missing = (MissingRefStatus) status;
            names.add(missing.getRefName());
        }

        return names.isEmpty() ? null : names;
    }

    /**
     * Indices 3 to 7 and 12 are getter return checks and throw IllegalStateException. All other
     * indices are parameter checks and throw IllegalArgumentException. Indices 1 and 9 name
     * position 1, index 2 (the renderer) names position 5, and the rest name position 0.
     */
    private static void throwNotNull(int index) {
        RuntimeException exception;
        String message;
        switch (index) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }
        Object param = null;
        switch (index) {
            case 1:
            case 9:
                param = "1";
                break;
            case 2:
                param = "5";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
                break;
            default:
                param = "0";
                break;
        }
        Object[] args;
        switch (index) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
                args = new Object[]{};
                break;
            default:
                args = new Object[]{param};
        }
        String finalMsg = String.format(message, args);
        switch (index) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
                exception = new IllegalStateException(finalMsg);
                break;
            default:
                exception = new IllegalArgumentException(finalMsg);
        }
        throw exception;
    }
}
