/*
 * On a content change, refreshes the frame's comments detail and then its selection tracker,
 * passing false.
 */
package norterex;

class LogFrameContentListener implements ContentChangeListener {
  final LogFileFrame frame;

  LogFrameContentListener(LogFileFrame frame) {
    this.frame = frame;
  }

  @Override
  public void contentChanged() {
    this.frame.commentsDetail.refresh();
    this.frame.selectionTracker.refresh(false);
  }
}
