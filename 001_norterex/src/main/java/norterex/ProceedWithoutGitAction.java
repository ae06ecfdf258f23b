/*
 * Option handler whose resetCache applies a null Git location with the two stored flags to the
 * owner's SetupWizard, and only then runs onDone.
 */
package norterex;

class ProceedWithoutGitAction extends OptionHandler2
{
  final boolean pathAllowed;
  final boolean bundled;
  final Runnable onDone;
  final GitExecutablePage owner;

  ProceedWithoutGitAction(GitExecutablePage owner, boolean pathAllowed, boolean bundled, Runnable onDone) {
    this.owner = owner;
    this.pathAllowed = pathAllowed;
    this.bundled = bundled;
    this.onDone = onDone;
  }

  @Override
  protected void resetCache() {
    ((SetupWizard)owner.getWizard()).applyGitLocation(null, pathAllowed, bundled);
    onDone.run();
  }
}
