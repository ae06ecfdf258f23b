/*
 * A progress base that reports disposal from its frame and restarts the frame's progress pulse
 * when done.
 */
package norterex;

class WorkTreePanel extends ProgressBase {

	final WorkTreeFrame frame;

	WorkTreePanel(WorkTreeFrame owner, ProgressSink monitor) {
		super(monitor);
		frame = owner;
	}

	@Override
	public boolean isDisposed() {
		return frame.isDisposed();
	}

	@Override
	public void done() {
		super.done();
		frame.progressPanel.restartPulse();
	}
}
