/*
 * Toolbar banner that warns about problematic LFS states, with an optional detail button.
 * setLfsStates stores the states and triggers a relayout. updateEnabled then shows the banner only
 * when the set contains the unexpanded state, and switches to that state's message. Sizing and
 * layout include the button only after setDetailButton has created it.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LfsStatusPanel extends ToolbarSection {
    private StyledText bannerText;
    private Button detailButton;
    private Set lfsStates = Set.of();

    @Override
    protected void initComposite(@NotNull Composite composite) {
        ThemeUtils.setSkinClass("banner", composite);
        this.bannerText = this.createTextField();
        // Generic text shown until updateEnabled replaces it; nothing in this class sets it back.
        this.bannerText.setText("There are problematic LFS states.");
    }

    @Override
    protected boolean updateEnabled(boolean force) {
        if (this.lfsStates.contains(FailureHandling.unexpanded)) {
            this.bannerText.setText("There are unexpanded LFS objects in your working tree.");
            return true;
        }
        return false;
    }

    @Override
    protected Point measureSize() {
        Point textSize = this.measureControl(this.bannerText, true);
        if (this.detailButton == null) {
            return textSize;
        }
        Point buttonSize = this.measureButton(this.detailButton);
        // Width comes from the button alone and height is the taller of the two; text 300x20 with
        // button 80x24 gives 80x24.
        return new Point(buttonSize.x, Math.max(textSize.y, buttonSize.y));
    }

    @Override
    protected void refresh() {
        if (this.detailButton != null) {
            this.detailButton.setVisible(true);
            this.layoutButton(this.detailButton);
        }
        this.layoutControl(this.bannerText, true);
    }

    public void setDetailButton(Action action) {
        this.detailButton = this.createButton(action);
    }

    public void setLfsStates(@Nullable Set states) {
        // Null is stored as an empty set, so the contains call in updateEnabled never meets null.
        this.lfsStates = states != null ? states : Set.of();
        this.relayout();
    }
}
