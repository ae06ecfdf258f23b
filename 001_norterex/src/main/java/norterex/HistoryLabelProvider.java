/*
 * Text provider for history rows that returns the shared RefLabelRenderer's description for each
 * row, using the pane id and table state the caller passes in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HistoryLabelProvider extends ItemTextProvider<HistoryRow>
{
  final RefLabelRenderer context; // NOT nullable

  HistoryLabelProvider(HistoryView view, String paneId, ControlState pane, RefLabelRenderer context)
  {
    super(paneId, pane);
    this.context = context;
  }

  @NotNull
  @Override
  protected String getText(@NotNull HistoryRow item)
  {
    return context.getDescription(item);
  }
}
