/*
 * Toolbar strip that shows a banner when the selected entry is in a conflicted state, with buttons
 * for the conflict solver, the resolve actions and staging. The strip is enabled only while a
 * conflict entry is set. Its size and layout are computed from the banner and the five buttons.
 * Call createButtons before any setConflict call that changes the entry, because setConflict
 * toggles button visibility and then relayouts.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConflictBanner extends ToolbarSection
{
  private StyledText banner;
  private Button actionButton;
  private Button mergeButton;
  private Button diffButton;
  private Button markButton;
  private Button settingsButton;
  @Nullable
  private TreeEntryInfo conflictFile;

  public ConflictBanner() {}

  @Override
  protected void initComposite(@NotNull Composite composite)
  {
    // The banner is created here, so it exists before measureSize or setConflict use it.
    ThemeUtils.setSkinClass("banner", composite);
    this.banner = createTextField();
  }

  @Override
  protected boolean updateEnabled(boolean visible)
  {
    return (this.conflictFile != null) && (visible);
  }

  @Override
  protected Point measureSize()
  {
    // Measuring can happen before createButtons runs, so sizeOf substitutes a fixed size for
    // buttons that do not exist yet.
    Point bannerSize = measureControl(this.banner, true);
    Point action = sizeOf(this.actionButton);
    Point merge = sizeOf(this.mergeButton);
    Point diff = sizeOf(this.diffButton);
    Point saved = sizeOf(this.markButton);
    Point settings = sizeOf(settingsButton);
    // Width is the sum of the banner and the five buttons.
    int width = bannerSize.x + diff.x + action.x + merge.x + saved.x + settings.x;
    // The height is the tallest of the six controls, so a tall button or a wrapped banner sets the
    // strip height.
    int height = IntMath.maxOf6(bannerSize.y, action.y, merge.y, diff.y, saved.y, settings.y);
    return new Point(width, height);
  }

  @Override
  protected void refresh()
  {
    // All five buttons are laid out before the banner, which is handled last.
    layoutButton(this.settingsButton);
    layoutButton(this.markButton);
    layoutButton(this.diffButton);
    layoutButton(this.mergeButton);
    layoutButton(this.actionButton);
    layoutControl(this.banner, true);
  }

  public void createButtons(ActionRegistry actions)
  {
    // The field names do not match the actions: mergeButton gets resolveOurs, diffButton gets
    // resolveTheirs, markButton gets resolveRecreateConflict, and settingsButton gets stage under
    // the mark-resolved label.
    this.actionButton = createButton(actions.getAction(ActionIds.conflictSolver));
    this.mergeButton = createButton(actions.getAction(ActionIds.resolveOurs));
    this.diffButton = createButton(actions.getAction(ActionIds.resolveTheirs));
    this.markButton = createButton(actions.getAction(ActionIds.resolveRecreateConflict));
    this.settingsButton = createButton(actions.getAction(ActionIds.stage), ConflictTexts.markResolvedText());
  }

  public void setConflict(@Nullable TreeEntryInfo info, @Nullable String text)
  {
    // If the strip already shows no conflict and none is passed in, nothing changes, so the
    // relayout is skipped.
    if ((this.conflictFile == null) && (info == null)) {
      return;
    }
    this.conflictFile = info;
    if (this.conflictFile != null) {
      if (text != null) {
        this.banner.setText(text);
      } else {
        // For a gitlink this gives "The submodule is in *Conflicted (X)* state.", where X is the
        // conflict type's toString; for any other entry it says "file".
        String conflictLabel = "The " + (info.isGitlink() ? "submodule" : "file") + " is in *Conflicted (" + this.conflictFile.getConflictType().toString() + ")* state.";
        ControlFactory.applyStyledText(conflictLabel, new DialogOptions(), banner);
      }
    }
    // Clearing the conflict (info null) leaves the old banner text in place; it only resets the
    // buttons and disables the strip through updateEnabled.
    boolean submodule = (this.conflictFile != null) && (this.conflictFile.isGitlink());
    // The solver button is hidden for submodules and whenever the caller supplies its own text,
    // while the recreate-conflict button is hidden only for submodules.
    this.actionButton.setVisible((!submodule) && (text == null));
    this.markButton.setVisible(!submodule);

    relayout();
  }

  @NotNull
  private Point sizeOf(@Nullable Button button) {
    // The 30 by 10 size is a placeholder used only until createButtons has created the button.
    return button != null ? measureButton(button) : new Point(30, 10);
  }
}
