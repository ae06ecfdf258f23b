/*
 * Tracks whether a compared file can be saved and runs the save. setSource attaches a snapshot
 * source, a line source and a save target, then records an original snapshot. hasChanges and
 * isEnabled decide whether the save action is offered, and each refreshState refreshes the window
 * title through TitleListener. save asks for a line separator, writes the lines, and notifies
 * Consumer listeners with SaveEvent values. confirmDiscard routes a dialog answer back into save.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileCompareModel extends Action implements SourceListener {
	private final TitleListener titleUpdater;
	private final ShellScope dialogContext;
	/**
	 * Raw list of Consumers that receive SaveEvent values. fireEvent iterates over a copy, so a
	 * listener may add listeners during dispatch.
	 */
	private final List listeners = new ArrayList();

	private SnapshotSource fileSource;
	private TextLinesSource linesSource;

	private SaveTarget saver;
	private LineSeparatorSupplier saveTarget;

	/**
	 * originalValue is the snapshot taken in setSource. currentValue is either the snapshot taken
	 * after the last successful save or null after setUseOriginal(true).
	 */
	private Object originalValue;
	private Object currentValue;
	private boolean saving;

	public FileCompareModel(@NotNull TitleListener titleUpdater, @NotNull ShellScope dialogContext) {
		this.titleUpdater = titleUpdater;
		this.dialogContext = dialogContext;
		// Runs before any source is set, so the first title update reports save as disabled,
		// because saver is still null.
		refreshTitle();
	}

	@Override
	protected void execute() {
		save(NoOpRunnable.NO_OP);
	}

	@Override
	protected void update() {
		refreshTitle();
	}

	@Override
	protected boolean isEnabled() {
		// All four must hold: base enabled, a save target set, hasChanges true, and no save in
		// progress.
		return super.isEnabled() && saver != null && hasChanges() && !saving;
	}

	@Override
	public void onModified() {
		refreshState();
	}

	@Override
	public void onReset() {
	}

	public boolean isUnavailable() {
		return fileSource == null || saver == null;
	}

	public boolean hasChanges() {
		if (fileSource == null) {
			return false;
		}

		// With no source there are never changes. Otherwise the result is true when currentValue
		// is null, or when the source matches currentValue.
		return currentValue == null || fileSource.matches(currentValue);
	}

	/**
	 * Passing false needs a non-null fileSource, because it takes a fresh snapshot from it.
	 */
	public void setUseOriginal(boolean value) {
		if (value) {
			currentValue = null;
		} else {
			currentValue = fileSource.snapshot();
		}

		refreshState();
	}

	public boolean isSourceUnchanged() {
		if (fileSource == null) {
			return false;
		}

		return fileSource.matches(originalValue);
	}

	public void setSource(@Nullable SnapshotSource fileSource, @Nullable TextLinesSource linesSource, @Nullable SaveTarget saver, @Nullable LineSeparatorSupplier encodingSource) {
		// Detaches from the previous source first, so an old source cannot call onModified on this
		// model. When the new source is null, the two snapshot fields keep their old values.
		if (this.fileSource != null) {
			this.fileSource.removeListener(this);
		}

		this.fileSource = fileSource;
		this.linesSource = linesSource;
		this.saver = saver;
		saveTarget = encodingSource;

		if (fileSource != null) {
			fileSource.addListener5(this);
			originalValue = fileSource.snapshot();
			currentValue = originalValue;
		}

		refreshState();
	}

	public void addListener(@NotNull Consumer consumer) {
		listeners.add(consumer);
	}

	public boolean canSave() {
		// Stricter than isUnavailable: the line source must also be present.
		if (fileSource == null || linesSource == null || saver == null) {
			return false;
		}

		return hasChanges();
	}

	public boolean isSaving() {
		return saving;
	}

	private void setSaving(boolean value) {
		saving = value;
		refreshState();
	}

	public void confirmDiscard(final Runnable onDiscard) {
		// The handler answers the dialog: its save path calls save(onDiscard), and its cancel path
		// runs onDiscard directly.
		new AffirmationDialog("scFileCompareFileChanged", "File Changed", "Do you want to save your changes?", "Your changes will be lost, if you don't save them.", "Save", "Discard", true, true, dialogContext).show(new UnsavedChangesHandler(this, onDiscard));
	}

	public void save(final Runnable onFinished) {
		if (fileSource == null || saver == null) {
			return;
		}

		// BeforeSave fires before the separator dialog, so listeners get it even if the callback
		// never runs.
		fireEvent(SaveEvent.BeforeSave);

		LineSeparatorDialog.selectLineSeparator(saveTarget, saver.getContent(), null, null, dialogContext, (Consumer<LineSeparator>) (lineSeparator) -> {
			DisplayManager.checkSwtThread();

			// The chosen separator replaces saveTarget, so the next save offers it up front.
			saveTarget = new FixedLineSeparatorWriterSupplier(lineSeparator);

			boolean saved = false;

			setSaving(true);
			try {
				saver.save(linesSource.getLines(), lineSeparator);

				setUseOriginal(false);
				saved = true;
			} catch (IOException e) {
				TempFileSaver.LOG.error("Failed to save file", e);

				MessageDialogs.showWarningLater(
					"scFileCompareSaveFileFailed",
					SaveStrings.getSaveTitle(),
					SaveStrings.getSaveErrorMessage(),
					SaveStrings.getErrorDetails(e),
					false,
					dialogContext);
			} finally {
				// The saving flag is cleared before events fire, so listeners see the action
				// enabled again. onFinished runs only after a successful save.
				setSaving(false);
				if (saved) {
					fireEvent(SaveEvent.Success);
					onFinished.run();
				} else {
					fireEvent(SaveEvent.Failure);
				}
			}
		}, NoOpRunnable.NO_OP);
	}

	private void refreshTitle() {
		titleUpdater.updateTitle(isEnabled());
	}

	private void fireEvent(SaveEvent event) {
		Iterator iterator = (new ArrayList(listeners)).iterator();

		while (iterator.hasNext()) {
			Consumer consumer = (Consumer) iterator.next();
			consumer.accept(event);
		}

	}
}
