/*
 * Handles reveal requests on the SWT thread. It stores the target state on the revelation and
 * stops if the provider can already reveal it. Otherwise it runs the provider's preparation as a
 * job on the executor, under a progress dialog or silently. setProvider must be called before any
 * reveal or getRevealTarget, since both dereference the provider.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of reveal handler.
 */
public class DefaultRevealHandler implements RevelationListener {
	private static final Logger2 LOG = Log.getLogger("norterex.log.reveal");
	private final Executor executor;
	private final ShellScope parentComponent;
	private RevealProvider provider;

	public DefaultRevealHandler(Executor executor,
			ShellScope parentComponent) {
		this.executor = executor;
		this.parentComponent = parentComponent;
	}

	@Override
	public void onRevealed(@NotNull Revelation revelation) {onRevealedWithState(revelation, true, null);}

	@Override
	public void onRevealedWithState(@NotNull Revelation revelation, final boolean showProgressDialog,
			@Nullable RefNameSet state) {
		DisplayManager.checkSwtThread();
		LOG.debug("Reveal " + revelation + " (showProgressDialog=" + showProgressDialog + ")");
		// A null state falls back to the provider's current node, so the revelation always has a
		// state before canReveal is asked.
		revelation.setState(state != null ? state : provider.getNode());
		if (provider.canReveal(revelation)) {
			LOG.debug("  ... revealing existing node");
			return;
		}
		// Asynchronously reveal node.
		Job job = (progress, flag) -> {
			flag.setRequested(true);
			long start = System.currentTimeMillis();
			try {
				LOG.debug("  ... runnable");
				// Git errors are shown to the user and the job still completes, while a
				// Cancellation is rethrown as CancelledException4.
				provider.prepareReveal(revelation, progress, flag);
			} catch (Cancellation e) {
				throw new CancelledException4();
			} catch (GitException e) {
				CommandErrors.showError(e, false,
						parentComponent);
			}
			if (showProgressDialog) {
				// Keep the progress dialog open for at least 300 ms.
				long finish = System.currentTimeMillis();
				long diff = finish - start;
				// A preparation that took 120 ms sleeps for another 0.18 s, so the dialog does not
				// just flash.
				if (diff < 300) {
					ThreadUtils.sleepSeconds((double) (300 - diff) / 1000.);
				}
			}
			return null;
		};
		if (showProgressDialog) {
			ProgressDialog.show(job, executor,
					"Reveal Commit", true, true,
					parentComponent);
		} else {
			executor.execute(() -> {
				try {
					job.run(ProgressSink.NONE, Flag.NONE);
				} catch (CancelledException4 e) {
					// Without a dialog nobody waits on the job, so a cancellation is only logged.
					LOG.warn(e.getMessage());
				}
			});
		}
	}

	public void setProvider(@NotNull RevealProvider provider) {
		this.provider = provider;
	}

	@NotNull
	public RefNameSet getRevealTarget() {return provider.getNode();}
}
