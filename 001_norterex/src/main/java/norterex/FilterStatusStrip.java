/*
 * Shows a toolbar strip that describes the log graph's active filter. It shows either a parsed
 * label from the filter state with a Rerun Thoroughly button, or a Match row of toggle buttons,
 * one per filter attribute, mirroring the filter configuration. setSelection stores the graph's
 * filter state and requests a relayout only when that state changes. updateEnabled then builds the
 * summary and sets the filtering flag, and refresh uses that flag to pick which controls are shown
 * and laid out. Toggling an attribute writes the option to the filter's repository and calls the
 * listener's reset. Reveal is enabled only while exactly one commit is selected.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterStatusStrip extends ToolbarSection {
    /**
     * Attribute toggle buttons in creation order; refresh lays them out in this same order.
     */
    private final List filterButtons = new ArrayList();
    final FilterStripListener listener;
    @NotNull
    final LogGraphFilter filter;
    /**
     * Filter state of the shown graph; null when there is no graph or no filter, which makes
     * updateEnabled disable the strip.
     */
    @Nullable
    private TargetLabelKey filterState;
    private StyledText summaryText;
    private Button rerunButton;
    private Button revealButton;
    private Button resetButton;
    /**
     * True when the filter state carries a label; set in updateEnabled and read by refresh to
     * choose between the two layouts.
     */
    private boolean filtering;

    public FilterStatusStrip(@NotNull FilterStripListener listener, @NotNull LogGraphFilter filter, @NotNull CommitGraphController selections) {
        this.listener = listener;
        this.filter = filter;
        selections.addListener(() -> {
            // The selection listener can fire before initComposite has created the Reveal button,
            // so that case is skipped.
            if(this.revealButton == null) {
                return;
            }

            this.revealButton.setEnabled(selections.getSelectedCommits().size() == 1);
        });
    }

    @Override
    protected void initComposite(@NotNull Composite composite) {
        // The call order sets the visual order of the toggles. Each key here needs a Boolean entry
        // in the filter config attributes, because updateEnabled reads one per key.
        this.filterButtons.add(this.createFilterButton("author", "Author", (String)null, composite));
        this.filterButtons.add(this.createFilterButton("committer", "Committer", (String)null, composite));
        this.filterButtons.add(this.createFilterButton("message", "Message", (String)null, composite));
        this.filterButtons.add(this.createFilterButton("ref", "Refs", "Branches and Tags", composite));
        this.filterButtons.add(this.createFilterButton("id", "ID", (String)null, composite));
        this.filterButtons.add(this.createFilterButton("file", "Name*", "File Name (expensive)", composite));
        this.filterButtons.add(this.createFilterButton("content", "Content*", "File Content (very expensive)", composite));
        this.summaryText = this.createTextField();
        this.rerunButton = this.createButton(new RerunThoroughlyAction(this, "Rerun Thoroughly"));
        this.rerunButton.setToolTipText("Rerun the filter, this time also searching for the filter text in commit messages, authors, ...");
        this.revealButton = this.createButton(new FilterPanelRevealAction(this, "Reveal"));
        this.revealButton.setToolTipText("Reset the filter but preserve the selected commit and make it visible in the unfiltered graph.");
        this.resetButton = this.createButton(new ResetFilterAction(this, "Reset"));
        this.resetButton.setToolTipText("Reset the filter and select the HEAD/WT commit.");
    }

    @Override
    protected boolean updateEnabled(boolean force) {
        // Before initComposite runs, the buttons are null and the strip stays disabled.
        if(this.rerunButton != null && this.revealButton != null && this.resetButton != null) {
            if(this.filterState == null) {
                return false;
            } else {
                String error = this.filterState.getLabel();
                StyledTextBuilder message = new StyledTextBuilder();
                // A non-null label is parsed as styled markup and selects the filtering layout. A
                // null label shows "Match:" and syncs the toggles from the config.
                if(error != null) {
                    StyledTextBuilder.parseInto(error, message);
                    this.filtering = true;
                } else {
                    message.getLogger(LabelFactory.withColon("Match"));
                    this.filtering = false;
                    Map filterValues = this.filterState.getConfigEntry().getAttributes();

                    FilterButton filterButton;
                    // Copies each key's Boolean attribute into its button's selection;
                    // requireNotNull checks that the entry exists, e.g. for "content".
                    for(Iterator iterator = this.filterButtons.iterator(); iterator.hasNext(); filterButton.button.setSelection(Assertions.requireNotNull((Boolean)filterValues.get(filterButton.filterKey)).booleanValue())) {
                        filterButton = (FilterButton)iterator.next();
                    }
                }

                message.applyTo(this.summaryText);
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected Point measureSize() {
        Point summarySize = measureControl(this.summaryText, true);
        Point rerunButtonSize = measureButton(this.rerunButton);
        Point revealButtonSize = measureButton(this.revealButton);
        Point resetButtonSize = measureButton(this.resetButton);
        // Width is the sum of the summary and the three action buttons; height is the tallest of
        // those four.
        return new Point(summarySize.x + rerunButtonSize.x + revealButtonSize.x + resetButtonSize.x, IntMath.maxOf4(summarySize.y, rerunButtonSize.y, revealButtonSize.y, resetButtonSize.y));
    }

    @Override
    protected void refresh() {
        // Reset and Reveal are laid out first in both modes, before the mode-specific controls.
        layoutButton(this.resetButton);
        layoutButton(this.revealButton);
        // Filtering mode hides all toggles and places Rerun before the summary. Otherwise Rerun is
        // hidden and the toggles follow the summary.
        if(this.filtering) {
            Iterator iterator = this.filterButtons.iterator();

            while(iterator.hasNext()) {
                FilterButton filterButton = (FilterButton)iterator.next();
                filterButton.button.setVisible(false);
            }

            this.rerunButton.setVisible(true);
            layoutButton(this.rerunButton);
            layoutControl(this.summaryText, true);
        } else {
            this.rerunButton.setVisible(false);
            layoutControl(this.summaryText, true);
            Iterator iterator = this.filterButtons.iterator();

            while(iterator.hasNext()) {
                FilterButton filterButton = (FilterButton)iterator.next();
                filterButton.button.setVisible(true);
                layoutControl(filterButton.button, false);
            }
        }
    }

    public void setSelection(@Nullable CommitGraph selectedCommits) {
        TargetLabelKey filterState = selectedCommits != null?selectedCommits.getFilter():null;
        // Objects.equals tolerates null on either side, so switching to or from no filter also
        // relayouts, while an equal state skips the work.
        if(!Objects.equals(filterState, this.filterState)) {
            this.filterState = filterState;
            this.relayout();
        }
    }

    @NotNull
    private FilterButton createFilterButton(@NotNull String key, @NotNull String title, @Nullable String description, @NotNull Composite parentControl) {
        Button button = WidgetFactory.createButton(true, parentControl);
        button.setText(title);
        if(description != null) {
            button.setToolTipText(description);
        }

        // Event type 13 is SWT.Selection. The button's new state is stored as the repository
        // option for this key before the listener is reset.
        button.addListener(13, e -> {
            FilterStatusStrip.this.filter.getRepository().setOption(key, button.getSelection());
            FilterStatusStrip.this.listener.reset();
        });
        return new FilterButton(key, button);
    }
}
