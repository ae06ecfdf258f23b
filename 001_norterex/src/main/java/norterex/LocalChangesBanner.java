/*
 * Banner section of the toolbar that shows a fixed message about local changes, with a button
 * bound to the working-tree mode action. It is enabled only when local changes exist and
 * navigation is shown. onStateChanged works out the changes flag again and lays the banner out
 * anew only when that flag flips. measureSize and refresh both use the button, so
 * createActionButton has to run before them.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;

final class LocalChangesBanner extends ToolbarSection {

  private StyledText messageText;
  private Button actionButton;

  private boolean hasChanges;

  @Override
  protected void initComposite(@NotNull Composite parent) {
    ThemeUtils.setSkinClass("banner", parent);
    messageText = createTextField();
    messageText.setText("There are local changes.");
  }

  @Override
  protected boolean updateEnabled(boolean showNavigation) {
    return hasChanges && showNavigation;
  }

  @Override
  protected Point measureSize() {
    final Point textPt = measureControl(messageText, true);
    final Point buttonPt = measureButton(actionButton);
    // The width comes from the button alone; the height is the larger of the text and button
    // heights.
    return new Point(buttonPt.x, Math.max(textPt.y, buttonPt.y));
  }

  @Override
  protected void refresh() {
    actionButton.setVisible(true);
    layoutButton(actionButton);
    layoutControl(messageText, true);
  }

  public void createActionButton(ActionRegistryImpl actions) {
    actionButton = createButton(actions.getAction(ActionIds.stdSetModeWt));
  }

  /**
   * Missing repository info or branch data count as having no local changes.
   */
  public void onStateChanged(@NotNull RepositoryModel state) {
    boolean newHasChanges = false;
    if (state.getRepoInfo() != null) {
      final RefSelector branchData = state.getBranchData();
      if (branchData != null) {
        newHasChanges = branchData.hasLocalChanges();
      }
    }
    if (newHasChanges == hasChanges) {
      return;
    }
    hasChanges = newHasChanges;
    relayout();
  }
}
