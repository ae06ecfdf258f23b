/*
 * Shows an info banner when a file log result has a disjoint history, has followed renames
 * upwards, or still has rename candidates. setSelection derives the three flags from the graph's
 * log result and relayouts only when one of them changes. updateEnabled hides the panel when all
 * three flags are false. Otherwise it writes one short sentence per set flag into the message
 * text, and a longer explanation per flag into the tooltip on the info icon. measureSize and
 * refresh place the message before the icon, side by side.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryWarningPanel extends ToolbarSection {
    private boolean hasDisjointHistory;
    private boolean hasFollowedRenames;
    private boolean hasRenameCandidates;
    private StyledText messageText;
    private Label titleLabel;
    private Tooltip messagePanel;

    @Override
    protected void initComposite(@NotNull Composite composite) {
        ThemeUtils.setSkinClass("banner", composite);
        this.messageText = WidgetFactory.createStyledText(composite, 12);
        this.messageText.setBackground(composite.getBackground());
        ThemeUtils.setSkinClass("inherit", this.messageText);
        this.titleLabel = WidgetFactory.createImageLabel(Icons.getInfoSmall(), composite);
        this.messagePanel = new Tooltip(this.titleLabel);
    }

    @Override
    protected boolean updateEnabled(boolean force) {
        if(!this.hasDisjointHistory && !this.hasFollowedRenames && !this.hasRenameCandidates) {
            return false;
        } else {
            StyledTextBuilder hp = new StyledTextBuilder();
            // Records that a sentence was already written, so each later sentence and tooltip
            // entry is prefixed with one space and the first is not.
            boolean count = false;
            StringBuilder tooltipContent = new StringBuilder();
            if(this.hasDisjointHistory) {
                hp.getLogger(count?" ":"");
                hp.getLogger("File has a ");
                hp.setPath("disjoint history");
                hp.getLogger(".");
                tooltipContent.append(count?" ":"");
                // The *...* markers stay in the plain string until StyledTextBuilder.parseInto
                // turns the whole tooltip into styled text below.
                tooltipContent.append("*Disjoint History*: When starting the Log from the selected roots (*Branches* view), there is not a single, connected history. This may mean that the repository contains two unrelated files with the same name and you are now seeing the history of both files.");
                count = true;
            }

            if(this.hasFollowedRenames) {
                hp.getLogger(count?" ":"");
                hp.getLogger("Renames have been ");
                hp.setPath("followed upwards");
                hp.getLogger(".");
                tooltipContent.append(count?" ":"");
                tooltipContent.append("*Renames followed upwards*: For at least one of the log root commits, the file was renamed. In this case, NorteRex will iterate over the Log again looking for the renamed path, too.");
                count = true;
            }

            // The last block does not set count, because nothing follows it. With all three flags
            // set, the banner reads as three sentences separated by single spaces.
            if(this.hasRenameCandidates) {
                hp.getLogger(count?" ":"");
                hp.setPath("Upwards rename candidates");
                hp.getLogger(" are present.");
                tooltipContent.append(count?" ":"");
                tooltipContent.append("*Upwards Rename Candidates*: For at least one of the log root commits, the file was renamed, but the renamed path was not followed. Hence, the Log you are seeing may not be complete.");
            }

            hp.applyTo(this.messageText);
            StyledTextBuilder tooltipText = new StyledTextBuilder();
            StyledTextBuilder.parseInto(tooltipContent.toString(), tooltipText);
            this.messagePanel.setContent(tooltipText);
            return true;
        }
    }

    @Override
    protected Point measureSize() {
        Point messageSize = measureControl(this.messageText, true);
        Point titleSize = measureControl(this.titleLabel, false);
        return new Point(messageSize.x + titleSize.x, Math.max(messageSize.y, titleSize.y));
    }

    @Override
    protected void refresh() {
        layoutControl(this.messageText, true);
        layoutControl(this.titleLabel, false);
    }

    public void setSelection(@Nullable CommitGraph selectedCommits) {
        SubtreeLogResult mergeInfo = selectedCommits != null?selectedCommits.getLogResult():null;
        // Without a graph or a log result, all three flags are false and the panel is hidden;
        // renameCandidates means at least one remaining root.
        boolean disjointHistory = mergeInfo != null && mergeInfo.isChanged();
        boolean followedRenames = mergeInfo != null && mergeInfo.isIterated();
        boolean renameCandidates = mergeInfo != null && mergeInfo.getRemainingRoots().size() > 0;
        // A relayout runs only when some flag differs, so repeated identical results do not
        // rebuild the text.
        if(disjointHistory != this.hasDisjointHistory || followedRenames != this.hasFollowedRenames || renameCandidates != this.hasRenameCandidates) {
            this.hasDisjointHistory = disjointHistory;
            this.hasFollowedRenames = followedRenames;
            this.hasRenameCandidates = renameCandidates;
            this.relayout();
        }
    }
}
