/*
 * Dialog with two radio buttons, one for a local merge and one for a merge on the server, each
 * followed by an explanatory label. When the hasChildShells hook runs, the checked button is
 * stored as a MergeChoice before base handling continues. getChoice returns that stored value, so
 * it reflects the user's pick only after the hook has run.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog for choosing how to merge a pull request.
 */
final class MergeOptionsDialog extends ConfigurableDialog
{
  private RadioField localOption;
  private RadioField serverOption;
  /**
   * Stays null until hasChildShells records the selection.
   */
  private MergeChoice choice;

  /**
   * @param placer Placement provider.
   * @param defaultScope Shell scope.
   */
  public MergeOptionsDialog(@NotNull WindowPlacementProvider placer, @NotNull ShellScope defaultScope)
  {
    super( 268437616, "sgStashaPullRequestMerge", "Merge a Pull Request",
           "Choose how to merge the selected Pull Request.", defaultScope );

    setTitle( ActionTitles.mergeTitleFor( PullRequestTerms.terms ) );

    getLogger().setText( ActionTitles.mergeTitle() );
    // The placement key and a base width of 400 are handed to the placer along with the provider.
    setPlacer( "stasha.pullRequestMerge", 400, placer );
  }

  @NotNull
  @Override
  protected Control createMainControl(@NotNull Composite parent)
  {
    Composite panel = WidgetFactory.createPanel( parent );

    // Both radios join one ButtonGroup. hasChildShells expects exactly one of them to be checked.
    ButtonGroup group = new ButtonGroup();
    localOption = new RadioField( "Merge to Local Repository", group, panel );
    serverOption = new RadioField( "Merge on Bitbucket Server", group, panel );

    localOption.addTo( uiTracker );
    serverOption.addTo( uiTracker );

    // The label wrap width scales with display density. With a DPI factor of 2, for example, it
    // becomes 800.
    int width = 400 * WidgetUtils.getDpiFactorOf( panel );

    GridBuilder gridBuilder = GridBuilder.of( panel );
    gridBuilder.beginGrid();
    gridBuilder.beginRow();
    // The radio is placed at column 0 and its description label at column 1, which indents the
    // text relative to the button.
    gridBuilder.add( localOption.getControl(),
                     gridBuilder.currentRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN );
    gridBuilder.endRow();
    gridBuilder.add( ControlFactory.createLabel(
        "To locally check how a Pull Request integrates with the latest commits, choose this option.",
        DisplayManager.getDispatcher().getLabelFont(), width, panel ),
                     gridBuilder.currentRow(), 1, Alignment.CENTER, Alignment.BEGIN );
    // The spacer separates the local option block from the server option block.
    gridBuilder.addSpacer();
    gridBuilder.add( serverOption.getControl(),
                     gridBuilder.currentRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN );
    gridBuilder.endRow();
    // The server label uses the same column and width as the local one, so both descriptions line
    // up.
    gridBuilder.add( ControlFactory.createLabel(
        "If your are fine with the Pull Request changes, choose this option to perform the merge " +
            "directly on the Bitbucket Server.", DisplayManager.getDispatcher().getLabelFont(), width,
        panel ), gridBuilder.currentRow(), 1, Alignment.CENTER, Alignment.BEGIN );

    return panel;
  }

  @Override
  protected void hasChildShells()
  {
    // The local option is tested first, so if both were somehow checked, LOCAL would win.
    if (localOption.isChecked())
    {
      choice = MergeChoice.LOCAL;
    }
    else if (serverOption.isChecked())
    {
      choice = MergeChoice.SERVER;
    }
    else
    {
      // This branch is reached only when neither radio is checked, and it throws instead of
      // leaving the choice null.
      throw new BugException();
    }

    // The choice is stored before delegating, so it is already set when base handling continues.
    super.hasChildShells();
  }

  /**
   * The merge choice selected by the user.
   *
   * @return Choice.
   */
  @NotNull
  public MergeChoice getChoice()
  {
    return choice;
  }
}
