/*
 * Keeps window layout options backed by a required preferences node. The constructor reads every
 * key once, using each field's initial value as the fallback, and each setter writes its key back
 * straight away. Doubles go through ConfigUtils while booleans use the node directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LayoutPreferences {

    private final PrefsNode store;

    private boolean frameHorizontalLayout = true;

    /**
     * No initializer, so a missing key yields 0.0.
     */
    private double mainSplitPaneResizeWeight;
    private double textSplitPaneResizeWeight = 0.5;

    private boolean showToolbar = true;

    public LayoutPreferences(@NotNull PrefsNode store) {
        this.store = store;
        mainSplitPaneResizeWeight = ConfigUtils.getDouble("mainSplitPaneResizeWeight", mainSplitPaneResizeWeight, store);
        textSplitPaneResizeWeight = ConfigUtils.getDouble("textSplitPaneResizeWeight", textSplitPaneResizeWeight, store);

        this.frameHorizontalLayout = store.getBoolean("frameHorizontalLayout", frameHorizontalLayout);
        this.showToolbar = store.getBoolean("showToolbar", showToolbar);
    }

    public boolean isFrameHorizontalLayout() {
        return frameHorizontalLayout;
    }

    /**
     * Unlike DiffPreferences, the store is never null here, so every setter persists
     * unconditionally.
     */
    public void setFrameHorizontalLayout(boolean frameHorizontalLayout) {
        this.frameHorizontalLayout = frameHorizontalLayout;
        store.putBoolean("frameHorizontalLayout", frameHorizontalLayout);
    }

    public double getMainSplitPaneResizeWeight() {
        return mainSplitPaneResizeWeight;
    }

    public void setMainSplitPaneResizeWeight(double mainSplitPaneResizeWeight) {
        this.mainSplitPaneResizeWeight = mainSplitPaneResizeWeight;
        ConfigUtils.putDouble("mainSplitPaneResizeWeight", mainSplitPaneResizeWeight, store);
    }

    public double getTextSplitPaneResizeWeight() {
        return textSplitPaneResizeWeight;
    }

    public void setTextSplitPaneResizeWeight(double textSplitPaneResizeWeight) {
        this.textSplitPaneResizeWeight = textSplitPaneResizeWeight;
        ConfigUtils.putDouble("textSplitPaneResizeWeight", textSplitPaneResizeWeight, store);
    }

    public boolean isShowToolbar() {
        return showToolbar;
    }

    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
        store.putBoolean("showToolbar", showToolbar);
    }
}
