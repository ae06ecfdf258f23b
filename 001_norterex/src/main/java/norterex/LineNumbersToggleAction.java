/*
 * Checkable action that flips the view's line-number flag and keeps its checked state in sync by
 * listening for the show-line-numbers event type.
 */
package norterex;

class LineNumbersToggleAction extends Action {

  private final BlameFrame view;

  public LineNumbersToggleAction(BlameFrame view) {
    this.view = view;
    setSelectable(true);
    setSelected(view.isShowLineNumbers());
    view.getEvents().register((e) -> setSelected(view.isShowLineNumbers()),"show-line-numbers");
  }

  @Override
  protected void execute() {
    view.setShowLineNumbers(!view.isShowLineNumbers());
  }

}
