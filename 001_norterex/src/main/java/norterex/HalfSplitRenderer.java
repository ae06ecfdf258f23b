package norterex;

import java.util.Objects;

import com.miratra.norterex.R;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HalfSplitRenderer extends HighlightRenderer {

	@Override
	public void drawDetails(FsPath path, @Nullable FsPath other, StyledTextSink sink) {
		// fill the styled text with the full text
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
		final StyledTextBuilder leftVerbose = new StyledTextBuilder();
		final StyledTextBuilder rightVerbose = new StyledTextBuilder();
		renderPair(path, other, leftVerbose, rightVerbose, true);

		final StyledTextBuilder leftNormal = new StyledTextBuilder();
		final StyledTextBuilder rightNormal = new StyledTextBuilder();
		renderPair(path, other, leftNormal, rightNormal, false);

		// 1) show the verbose left text if it fits into half of the width

		CommitTableRenderer.applyStyles(leftVerbose, layout, control);
		int fullWidth = layout.getBounds().width;

		// For width 201, half is 100 by integer division, so the verbose left text must be at most
		// 100 wide.
		if (fullWidth <= width / 2) {
			layout.draw(gc, x, y);
			CommitTableRenderer.applyStyles(rightNormal, layout, control);
			style.elideLayout(layout, width - fullWidth, gc);
			layout.draw(gc, x + fullWidth, y);
			return;
		}

		// 2) leave room for the right text if it fits into half of the width, otherwise limit the left part to half
		CommitTableRenderer.applyStyles(rightNormal, layout, control);
		// This measures the normal right text.
		int rightVerboseWidth = layout.getBounds().width;
		int maxLeft;

		// Room left by the right text may go to the left part; otherwise the left part is capped
		// at half.
		if (rightVerboseWidth <= width / 2) {
			maxLeft = width - rightVerboseWidth;
		} else {
			maxLeft = width / 2;
		}

		CommitTableRenderer.applyStyles(leftNormal, layout, control);
		style.elideLayout(layout, maxLeft, gc);
		int leftWidth = layout.getBounds().width;
		layout.draw(gc, x, y);

		CommitTableRenderer.applyStyles(rightNormal, layout, control);
		// The right text gets only the width the limited left text actually used.
		style.elideLayout(layout, width - leftWidth, gc);
		layout.draw(gc, x + leftWidth, y);
	}

	/**
	 * Here the folder goes into left, ahead of the file name in right, the reverse of the 70/30
	 * split.
	 */
	private void renderPair(
			@NotNull FsPath leftPath,
			@Nullable FsPath rightPath,
			@NotNull StyledTextSink left,
			@NotNull StyledTextSink right,
			boolean full) {

		FsPath leftFolder = leftPath.requireParent();
		String leftFile = leftPath.getName();

		// No old path: folder prefix unless at the root, then the unchanged file name.
		if (rightPath == null) {
			// left dir + right unchanged file
			if (!leftFolder.isRoot()) {
				left.setValue(leftFolder.getRelativeName() + "/", R.INFO);
			}
			right.getLogger(leftFile);
			return;
		}

		FsPath rightFolder = rightPath.requireParent();
		String rightFile = rightPath.getName();

		if (Objects.equals(rightFolder, leftFolder)) {
			// common dir + same file or file rename
			if (!leftFolder.isRoot()) {
				left.setValue(leftFolder.getRelativeName() + "/", R.INFO);
			}
			if (checkText(leftFile, rightFile, false, right) && full) {
				right.setValue(" <- ", R.INFO);
				checkText(leftFile, rightFile, true, right);
			}
			return;
		}

		// different dirs, the file names may be the same or different

		String leftFullPath = leftFolder.getRelativeName();
		String rightFullPath = rightFolder.getRelativeName();

		if (leftFile.equals(rightFile)) {
			// file name is not changed, only the dir
			if (full) {
				// The folder pair is drawn in the info colour, which is reset to null afterwards
				// so the file name keeps the default colour.
				left.setForeground(R.INFO);
				checkText(leftFullPath, rightFullPath, false, left);
				left.getLogger(" <- ");
				checkText(leftFullPath, rightFullPath, true, left);
				left.getLogger("/");
				// reset the foreground color
				left.setForeground(null);
			} else {
				left.setValue(leftFullPath + "/", R.INFO);
			}
			right.getLogger(leftFile);
			return;
		}

		if (!leftFolder.isRoot()) {
			left.setForeground(R.INFO);
			checkText(leftFullPath, rightFullPath, false, left);
			left.getLogger("/");
			// reset the foreground color
			left.setForeground(null);
		}

		checkText(leftFile, rightFile, false, left);

		// The old folder part is omitted when the old folder is the root.
		if (full) {
			left.setForeground(R.INFO);
			right.getLogger(" <- ");
			if (!rightFolder.isRoot()) {
				checkText(leftFullPath, rightFullPath, true, right);
				right.getLogger("/");
			}

			// reset the foreground color
			left.setForeground(null);

			checkText(leftFile, rightFile, true, right);
		}
	}
}
