/*
 * Holds the dialog, action context and repository until resetCache runs. At that point it reads
 * the dialog's pattern and runs an LFS track operation for it through the context's command
 * context, named "LFS Track".
 */
package norterex;

class LfsTrackJob extends OptionHandler2 {

  final LfsTrackDialog dialog;
  final ActionContext3 context;
  final RepositoryInfo repository;

  LfsTrackJob(LfsTrackDialog dialog, ActionContext3 context, RepositoryInfo repository) {
    this.dialog = dialog;
    this.context = context;
    this.repository = repository;
  }

  @Override
  protected void resetCache() {
    // The pattern is read only now, so the dialog must already have stored it; otherwise null is
    // passed on.
    String pattern = this.dialog.getPattern();
    this.context.getCommandContext().run(new LfsTrackPatternOperation(this.repository, pattern), new OperationName("LFS Track"));
  }
}
