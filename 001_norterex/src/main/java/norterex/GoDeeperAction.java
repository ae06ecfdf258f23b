/*
 * One action with two behaviours, chosen by canInvestigate and shown in its label. The quick
 * behaviour applies when a matching commit exists, the view is blame and confidence is below high:
 * it only switches to the origin view ("Investigate"). Otherwise it reloads blame at the selected
 * origin revision ("Go Deeper"). Listeners keep the enabled state and the label in step with the
 * model.
 */
package norterex;

class GoDeeperAction extends Action {

  private final BlameModel model;

  protected GoDeeperAction(BlameModel data) {
    model = data;
    setEnabled(false);
    updateLabel();

    model.getEvents().register((t) -> {
      setEnabled(model.getOriginLines() != null);
      updateLabel();
    }, new String[] {"model-data-changed"});

    model.getEvents().register((t) -> {
      updateLabel();
    }, new String[] {"model-view-changed"});
  }

  @Override
  protected void execute() {
    final VersionedEntries selected = model.getOriginLines();
    if (selected == null) {
      return;
    }

    if (canInvestigate()) {
      model.setViewKind(BlameViewKind.blameOrigin);
      return;
    }

    model.setViewKind(model.isPreferSimpleBlamePerspective() ? BlameViewKind.blame:BlameViewKind.blameOrigin);
    RepositoryRef src = selected.getOwner();
    BlameLineOrigin change = selected.getSelection();
    // The line is the start of the selection's earlier range. With no selection it is null, and
    // the last argument becomes true.
    final Integer line = (change != null) ?
                             change.getBefore().getStart():
                             null;
    model.setBlameRevision(src.getKey(), line, line == null);
  }

  private void updateLabel() {
    setText(canInvestigate() ?
                "Investigate":
                "Go Deeper");
  }

  private boolean canInvestigate() {
    return model.getMatchCommit() != null
           && model.getViewKind() == BlameViewKind.blame
           && model.getConfidence() != ConfidenceLevel.high;
  }
}
