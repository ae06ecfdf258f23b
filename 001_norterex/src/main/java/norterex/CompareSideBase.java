/*
 * Builds the header above one pane of a compare view: a title, the file path, the commit id and
 * author, the author's name and email, and a shortened commit message. A subclass picks the side
 * through getSideRevision. The compare view's current status dispatcher goes into the returned
 * HeaderData.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CompareSideBase extends CommitHeaderPanel {
    private final String title;
    private final CompareViewBase compareView;

    /**
     * Returns the revision this side shows; null makes createContent show the title but no commit
     * details.
     */
    @Nullable
    protected abstract RepositoryRef getSideRevision(@NotNull CompareViewBase view);

    protected CompareSideBase(
            @NotNull String title,
            @NotNull CompareViewBase compareView,
            @NotNull GravatarCache context,
            @NotNull DateFormatFactory contentSource,
            @NotNull PanelLayoutGroup loggerFactory,
            @NotNull String emptyMessage,
            @NotNull CursorManager events) {
        super(context, contentSource, loggerFactory, emptyMessage, events);
        this.title = title;
        this.compareView = compareView;
    }

    @Override
    protected HeaderData createContent(ValueSink keyFillDrawer, boolean presenter, @NotNull Composite comp) {
        String nameString = null;
        String emailString = null;
        String description = null;
        Sha1Digest file = this.compareView.getLeftFile();
        RepositoryRef revision = this.getSideRevision(this.compareView);
        String text = Localization.translateLabel(this.title, comp, "compareHeader");
        // There are three cases. With no file in the view there is neither title nor info. With a
        // file but no revision on this side there is the title only. Otherwise the revision's
        // path, commit id and author are shown, and name, email and message are filled in.
        if (file == null) {
            this.appendFileInfo(null, null, null, null, keyFillDrawer);
        } else if (revision == null) {
            keyFillDrawer.setPath(text);
            keyFillDrawer.setIndex(1);
            this.appendFileInfo(null, null, null, null, keyFillDrawer);
        } else {
            keyFillDrawer.setPath(text);
            keyFillDrawer.setIndex(1);
            Commit2 commit = revision.getOwner();
            this.appendFileInfo(revision.getKey().getPath(), commit.getId(), commit.getAuthor(), null, keyFillDrawer);
            nameString = commit.getAuthorName();
            emailString = commit.getAuthorEmail();
            description = CommitMessageUtils.shortenToMediumLimit(commit.getMessage());
        }

        MessageDispatcher status = this.compareView.getStatus();
        return new HeaderData(nameString, emailString, description, status);
    }
}
