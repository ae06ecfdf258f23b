package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the group listeners of a three-way merge view whenever the merge text changes or gets new
 * content, so that state such as a modified flag follows.
 */
class MergeTextChangeListener implements SourceListener {
    final HighlightContext merger;

    MergeTextChangeListener(@NotNull HighlightContext merger) {
        this.merger = merger;
    }

    @Override
    public void onModified() {
        merger.notifyCaretChanged();
    }

    @Override
    public void onReset() {
        merger.notifyCaretChanged();
    }
}
