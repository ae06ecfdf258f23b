/*
 * Retargets the blame view from the current blame position onto the file selected in a commit,
 * keeping the right panel's line. A listener on model-data-changed enables the action only while a
 * commit file is selected. execute re-checks every input it needs and returns quietly when any of
 * them is missing.
 */
package norterex;

class BlameCommitAction extends Action {

  final BlameFrame context;

  BlameCommitAction(BlameFrame controller) {
    context = controller;
    setEnabled(false);

    controller.events.register(set -> {
      setEnabled(controller.model.getCommitFile() != null);
    }, new String[] {"model-data-changed"});
  }

  @Override
  protected void execute() {
    FileDiff selectedFile;

    if (((selectedFile = context.model.getCommitFile()) != null)
            && (context.model.getCompareContents() != null)) {

      AnchoredRef state = context.model.getBlameTarget();
      if (state == null) {
        return;
      }

      CheckoutParams repository = context.model.getBlamePosition().getPath();

      if (repository == null) {
        return;
      }

      WorkflowPath anchor = state.getAnchor();
      CheckoutParams file = selectedFile.getFile();
      // The anchor is moved from the blame position's path onto the selected file, and its task is
      // kept.
      WorkflowPath rebasedAnchor = WorkflowPath.rebase(anchor, repository, anchor.getTask(), file);

      int line = context.logPanel.getRightPosition();
      context.model.setBlameTarget(new AnchoredRef(rebasedAnchor, file), line, false, false);
      context.model.setViewKind(context.model.isPreferSimpleBlamePerspective() ? BlameViewKind.blame:BlameViewKind.blameOrigin);
    }
  }
}
