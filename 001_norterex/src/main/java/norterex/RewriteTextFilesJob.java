/*
 * Job given to the dialog. In resetCache it reads the dialog's chosen separator and end-of-file
 * flag and runs a TextFileRewriter over the files through the owner's command context.
 */
package norterex;

import java.util.Collection;

class RewriteTextFilesJob extends OptionHandler2 {
	final RewriteTextFilesDialog dialog;
	final Collection files;
	final RewriteTextFilesAction owner;

	RewriteTextFilesJob(RewriteTextFilesAction owner, RewriteTextFilesDialog dialog, Collection files) {
		this.owner = owner;
		this.dialog = dialog;
		this.files = files;
	}

	@Override
	protected void resetCache() {
		// The dialog fields are read at this point, not at construction, so they must already have
		// been set.
		LineSeparator lineSeparator = this.dialog.lineEnding;
		boolean terminateLastLine = this.dialog.forceOnEof;
		this.owner.repositoryModel.getCommandContext().run(new TextFileRewriter(this.files, lineSeparator, terminateLastLine, this.owner.fileSupport, this.owner.lineEndingFixer), new OperationName("Rewrite Text Files"));
	}
}
