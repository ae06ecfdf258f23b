package norterex;

class WorkTreePanel extends ProgressBase {

	final WorkTreeFrame frame;

	WorkTreePanel(WorkTreeFrame owner, ProgressMonitor2 monitor) {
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
