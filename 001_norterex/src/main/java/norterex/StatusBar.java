package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blame frame's status: one line telling which perspective is shown, which revision of the
 * file is blamed, how sure the blame is and how many hunks the origin search has processed. The
 * frame recomputes it after every view update; a changed status is written to the log.
 */
final class StatusBar {
    private static final Logger2 log = Log.getLogger("deepgit.status");

    @NotNull
    private String text = "";

    StatusBar() {
    }

    public void updateFromModel(@NotNull BlameModel model) {
        final StringBuilder builder = new StringBuilder();
        builder.append(model.getViewKind());

        final AnchoredRef target = model.getBlameTarget();
        if (target != null) {
            builder.append(" - ").append(target.getRef());
        }

        final ConfidenceLevel confidence = model.getConfidence();
        if (confidence != null) {
            builder.append(" - confidence ").append(confidence);
        }

        // Progress is -1 until the origin search reports, so only real counts are shown.
        final int hunkCount = model.getHunkCount();
        if (hunkCount > 0) {
            builder.append(" - ").append(hunkCount).append(" hunks processed");
        }

        final String newText = builder.toString();
        if (!newText.equals(this.text)) {
            this.text = newText;
            log.debug("Status: " + newText);
        }
    }

    @NotNull
    public String getText() {
        return this.text;
    }
}
