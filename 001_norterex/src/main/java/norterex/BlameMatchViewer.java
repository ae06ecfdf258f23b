/*
 * Line text editor used for the match popup's preview. It has no top control, an indicator that
 * paints nothing with zero row height, a side override of false, and neither a top nor a bottom
 * line, which leaves only the text rows.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameMatchViewer extends LineTextEditor {
    BlameMatchViewer(Composite parent, RowStyler matchTree, FontSettings fontSettings,
            CompareColorScheme colorScheme, boolean launchSearch, boolean autoHideScroll,
            boolean showTopLine) {
        super(parent, matchTree, fontSettings, colorScheme, launchSearch, autoHideScroll, showTopLine);
    }

    @Nullable
    @Override
    protected Control createTopControl(@NotNull Composite parent) {
        return null;
    }

    @NotNull
    @Override
    protected ListCanvas createIndicator(@NotNull Composite parent) {
        return new EmptyBlameView(parent);
    }

    @Override
    protected Boolean getSideOverride() {
        return Boolean.FALSE;
    }

    @Override
    protected boolean isTopLineNeeded() {
        return false;
    }

    @Override
    protected boolean isBottomLineNeeded() {
        return false;
    }
}
