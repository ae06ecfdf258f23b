/*
 * Forwards line painting to the panel's optional RepositoryViewContext, using the repository of
 * the current selection. Painting is skipped when there is no painter or no selection.
 * setCurrentLine passes the line to isRevealable only when both a pane model and a painter exist.
 */
package norterex;

import org.eclipse.swt.graphics.GC;

class ChangesPaintListener implements LinePainter
{
	final ChangesPanel panel;

	ChangesPaintListener(ChangesPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void paint(int row, int column, int offset, TextSegment line, GC gc)
	{
		ChangeStatusInfo node = panel.getCurrentSelection();
		if ((panel.diffPainter == null) || (node == null))
			return;

		RepoPaths repository = panel.getRepositoryOf(node);
		panel.diffPainter.paintCell(repository, row, column, offset, line, gc, panel.paintContext);
	}

	@Override
	public void setCurrentLine(TextSegment item)
	{
		SourceSelection paneModel = panel.getPaneModel();
		if ((paneModel != null) && (panel.diffPainter != null))
			panel.diffPainter.isRevealable(paneModel, item);
	}
}
