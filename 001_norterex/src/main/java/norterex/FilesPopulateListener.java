/*
 * Completion callback for one file-population run. It ignores begin and progress, and on
 * completion hands the path list to the model as the commit file list. Null lists throw
 * IllegalArgumentException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FilesPopulateListener implements ComparisonListener {
	final BlameTarget location;
	final FilesPopulator owner;

	FilesPopulateListener(FilesPopulator owner, BlameTarget location) {
		this.owner = owner;
		this.location = location;
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onComplete(@NotNull List paths, @NotNull List files) {
		if(paths == null) {
			reportNullArgument(0);
		}

		if(files == null) {
			reportNullArgument(1);
		}

		// The investigated file's path is selected in the new file list unless a selection is kept.
		CheckoutParams params = this.owner.viewModel.getLineSelection().getPath();
		// The location captured at construction is passed rather than the model's current one, so
		// the list is tagged with the target it was computed for. The selected path comes from the
		// current line selection, or is null when nothing is selected.
		this.owner.viewModel.setCommitFileList(this.location, params != null ? params.getPath() : null, paths);
	}

	private static void reportNullArgument(int i) {
		Object[] objects = new Object[1];
		switch(i) {
			case 1:
				objects[0] = "1";
				break;
			default:
				objects[0] = "0";
				break;
		}
		String message = String.format("Argument %s for @NotNull parameter must not be null", objects);
		throw new IllegalArgumentException(message);
	}
}
