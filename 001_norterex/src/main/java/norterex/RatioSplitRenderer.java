/*
 * Renders an old/new path pair as a file-name part and a folder part, both for a details text and
 * for a table cell. drawCell builds verbose and normal variants of both parts. It then draws the
 * widest left text that fits in 70% of the cell and elides the right part into the remaining
 * width. renderPair chooses the arrangement: unchanged file, rename in the same folder, move
 * keeping the name, or a general move with rename.
 */
package norterex;

import java.util.Objects;

import com.miratra.norterex.R;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RatioSplitRenderer extends HighlightRenderer {

	@Override
	public void drawDetails(FsPath path, @Nullable FsPath other, StyledTextSink sink) {
		renderPair(path, other, sink, sink, true);
	}

	@Override
	public void drawCell(
			FsPath path,
			@Nullable FsPath other,
			int x,
			int y,
			int width,
			TextLayout layout,
			GC gc,
			Control control) {
		// Integer 70/30 split; for example, width 301 gives left 210 and right 91.
		final int leftWidth = width * 7 / 10;
		final int rightWidth = width - leftWidth;

		final StyledTextBuilder leftVerbose = new StyledTextBuilder();
		final StyledTextBuilder rightVerbose = new StyledTextBuilder();
		renderPair(path, other, leftVerbose, rightVerbose, true);

		final StyledTextBuilder leftNormal = new StyledTextBuilder();
		final StyledTextBuilder rightNormal = new StyledTextBuilder();
		renderPair(path, other, leftNormal, rightNormal, false);

		// 1) show the verbose left text if it fits into 70% of the width

		CommitTableRenderer.applyStyles(leftVerbose, layout, control);
		// Widths are read straight after applyStyles because the same layout is restyled for each
		// part.
		int verboseWidth = layout.getBounds().width;

		if (verboseWidth <= leftWidth) {
			layout.draw(gc, x, y);
			CommitTableRenderer.applyStyles(rightNormal, layout, control);
			// The verbose left text is drawn whole, and the right part gets all the remaining
			// width, elided if needed.
			style.elideLayout(layout, width - verboseWidth, gc);
			layout.draw(gc, x + verboseWidth, y);
			return;
		}

		// 2) if renaming, try the shorter normal left text within 70% of the width

		if (other != null && leftNormal.getLength() < leftVerbose.getLength()) {
			CommitTableRenderer.applyStyles(leftNormal, layout, control);
			int newVerboseWidth = layout.getBounds().width;

			if (newVerboseWidth <= leftWidth) {
				layout.draw(gc, x, y);
				CommitTableRenderer.applyStyles(rightNormal, layout, control);
				style.elideLayout(layout, width - newVerboseWidth, gc);
				layout.draw(gc, x + newVerboseWidth, y);
				return;
			}
		}

		// 3) leave room for the verbose right text if it fits into 30%, otherwise limit the left part to 70%
		CommitTableRenderer.applyStyles(rightVerbose, layout, control);
		int rightVerboseWidth = layout.getBounds().width;
		int maxLeft;

		// If the verbose right text fits its 30%, the left may use everything else; for example,
		// width 300 with right 60 gives maxLeft 240, otherwise maxLeft is 210.
		if (rightVerboseWidth <= rightWidth) {
			maxLeft = width - rightVerboseWidth;
		} else {
			maxLeft = leftWidth;
		}

		CommitTableRenderer.applyStyles(leftNormal, layout, control);
		style.elideLayout(layout, maxLeft, gc);
		// Uses the elided left width, not maxLeft, so the right text starts right after what was
		// actually drawn.
		int actualLeftWidth = layout.getBounds().width;
		layout.draw(gc, x, y);

		CommitTableRenderer.applyStyles(rightNormal, layout, control);
		style.elideLayout(layout, width - actualLeftWidth, gc);
		layout.draw(gc, x + actualLeftWidth, y);
	}

	private void renderPair(
			@NotNull FsPath leftPath,
			@Nullable FsPath rightPath,
			@NotNull StyledTextSink left,
			@NotNull StyledTextSink right,
			boolean full) {
		FsPath leftFolder = leftPath.requireParent();
		String leftFile = leftPath.getName();

		// Unchanged path: the file name goes on the left, and its folder goes in parentheses on
		// the right unless it is the root.
		if (rightPath == null) {
			// left unchanged + right dir (if any)
			left.getLogger(leftFile);
			if (!leftFolder.isRoot()) {
				right.setForeground(R.INFO);
				right.getLogger(" (");
				right.getLogger(leftFolder.getRelativeName());
				right.getLogger(")");
			}

			return;
		}

		FsPath rightFolder = rightPath.requireParent();
		String rightFile = rightPath.getName();

		if (Objects.equals(rightFolder, leftFolder)) {
			// common dir + same file X or file rename X <- Y

			if (checkText(leftFile, rightFile, false, left) && full) {
				left.setValue(" <- ", R.INFO);
				checkText(leftFile, rightFile, true, left);
			}

			// The folder is shown once, since both paths share it.
			if (!leftFolder.isRoot()) {
				right.setForeground(R.INFO);
				right.getLogger(" (");
				right.getLogger(leftFolder.getRelativeName());
				right.getLogger(")");
			}

			return;
		}

		if (leftFile.equals(rightFile)) {
			// same file + dir change A <- B
			left.getLogger(leftFile);
			right.setForeground(R.INFO);
			right.getLogger(" (");

			String leftDirName = leftFolder.getRelativeName();
			String rightDirName = rightFolder.getRelativeName();

			// The second folder follows the arrow only in full mode and when checkText reports
			// true.
			if (checkText(leftDirName, rightDirName, false, right) && full) {
				right.getLogger(" <- ");
				checkText(leftDirName, rightDirName, true, right);
			}
			right.getLogger(")");

			return;
		}

		String leftDirName = leftFolder.getRelativeName();
		String rightDirName = rightFolder.getRelativeName();

		// general case, dir A + file A <- dir B + file B
		if (full) {
			// Full mode adds an arrow, the second file name and, unless at the root, the second
			// folder, so the verbose right text is much longer than the normal one.
			checkText(leftFile, rightFile, false, left);

			if (!leftFolder.isRoot()) {
				left.setForeground(R.INFO);
				right.getLogger(" (");
				checkText(leftDirName, rightDirName, false, right);
				right.getLogger(")");
			}

			right.setValue(" <- ", R.INFO);
			checkText(leftFile, rightFile, true, right);

			if (!rightFolder.isRoot()) {
				right.setForeground(R.INFO);
				right.getLogger(" (");
				checkText(leftDirName, rightDirName, true, right);
				right.getLogger(")");
			}
		} else {
			// Normal mode drops the arrow and the second names, keeping the cell short.
			checkText(leftFile, rightFile, false, left);

			if (!leftFolder.isRoot()) {
				right.setForeground(R.INFO);
				right.getLogger(" (");
				checkText(leftDirName, rightDirName, false, right);
				right.getLogger(")");
			}
		}
	}
}
