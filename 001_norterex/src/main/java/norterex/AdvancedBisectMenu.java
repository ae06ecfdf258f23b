package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * History-mode option that shows tags in the commit graph. The choice is stored under the same
 * preference that the history view reads when it starts, and the view is updated at once.
 */
final class AdvancedBisectMenu extends Action {
  private static final String SHOW_TAGS_KEY = "std.graph.history.showTags";

  @NotNull
  private final CommitGraphView view;
  @NotNull
  private final Preferences preferences;

  public AdvancedBisectMenu(@NotNull CommitGraphView view, @NotNull Preferences preferences) {
    this.view = view;
    this.preferences = preferences;
    setText("Show Tags");
    setSelectable(true);
    // The check mark follows the view's options rather than the stored value, so the two cannot
    // drift apart.
    setSelected(view.graphState.expanded);
  }

  @Override
  protected void execute() {
    boolean showTags = !view.graphState.expanded;
    preferences.putBoolean(SHOW_TAGS_KEY, showTags);
    view.graphState = ViewOptions.withExpanded(showTags, view.graphState);
    setSelected(showTags);
    view.refreshView();
  }
}
