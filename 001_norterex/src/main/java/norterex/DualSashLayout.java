/*
 * Lays out a DualSashComposite's first and second controls side by side or stacked, with a 3-pixel
 * sash between them. The composite holds two sashes: the first is shown for a horizontal split and
 * the second for a vertical one. The ratio stored on the composite shares out the space left after
 * both controls' preferred sizes. layout places the controls from that ratio, and handleSashDrag
 * clamps a dragged sash, applies the new bounds and writes the resulting ratio back for the next
 * layout.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

final class DualSashLayout extends Layout {

	/**
	 * Sums the visible controls' widths and heights in both directions, adds 3 for the sash along
	 * the split axis when both are visible, then adds the border on each side. Horizontal example:
	 * controls 100x50 and 80x40 give 183x90 before borders. A non-default hint replaces the
	 * computed value.
	 */
	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		DualSashComposite sash = (DualSashComposite)composite;

		int w = 0;
		int h = 0;

		List<Control> controls = new ArrayList<Control>(2);
		Control c1 = sash.getFirstControl();
		if (c1!=null && c1.getVisible()) controls.add(c1);
		Control c2 = sash.getSecondControl();
		if (c2!=null && c2.getVisible()) controls.add(c2);
		for (Control control : controls) {
			Point size = Sizes.computeSize(control, flushCache);
			w += size.x;
			h += size.y;
		}

		if (controls.size()>1) {
			if (sash.getOrientation() == SWT.VERTICAL) {
				h += 3;
			}
			else {
				w += 3;
			}
		}

		int borderWidth = sash.getBorderWidth();
		w += 2*borderWidth;
		h += 2*borderWidth;

		if (wHint != SWT.DEFAULT) w = wHint;
		if (hHint != SWT.DEFAULT) h = hHint;

		return new Point(w, h);
	}

	@Override
	protected boolean flushCache(Control control) {
		return true;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		DualSashComposite sashComposite = (DualSashComposite)composite;
		Rectangle r = sashComposite.getClientArea();
		// With less than 3 pixels there is no room even for the sash, so the children keep their
		// current bounds.
		if (r.width<3 || r.height<3) {
			return;
		}

		Sash sash1 = sashComposite.getFirstSash();
		Sash sash2 = sashComposite.getSecondSash();

		Control control1 = getVisibleControl(sashComposite.getFirstControl());
		Control control2 = getVisibleControl(sashComposite.getSecondControl());
		if (control1 == null || control2 == null) {
			// At most one control is visible
			sash1.setVisible(false);
			sash2.setVisible(false);
			// The lone visible control fills the client area, grown to its preferred size if that
			// is larger. With no visible control nothing is placed.
			Control c = control1!=null ? control1 : control2;
			if (c==null) return;
			Point size = Sizes.computeSize(c, flushCache);
			r.width = Math.max(r.width, size.x);
			r.height = Math.max(r.height, size.y);
			c.setBounds(r);
			return;
		}

		// The ratio applies only to the slack beyond both preferred sizes and the sash, so each
		// control keeps at least its preferred extent while space allows.
		double ratio = sashComposite.getRatio();
		Point c1Size = Sizes.computeSize(control1, flushCache);
		Point c2Size = Sizes.computeSize(control2, flushCache);

		if (sashComposite.getOrientation() == SWT.HORIZONTAL) {
			int sashStart = computeSashPosition(r.width, c1Size.x, c2Size.x, ratio);
			Sizes.setBounds(r.x, r.y, sashStart, r.height, control1);
			r.x += sashStart;
			sash1.setVisible(true);
			// A horizontal split shows only the first sash, and the vertical branch below shows
			// only the second.
			Sizes.setBounds(r.x, r.y, 3, r.height, sash1);
			sash2.setVisible(false);
			r.x += 3;
			// The second control takes the rest of the width, but never less than its preferred
			// width, so it can extend past the client area.
			Sizes.setBounds(r.x, r.y, Math.max(r.width - sashStart - 3, c2Size.x), r.height, control2);
		}
		else {
			int sashStart = computeSashPosition(r.height, c1Size.y, c2Size.y, ratio);
			Sizes.setBounds(r.x, r.y, r.width, sashStart, control1);
			r.y += sashStart;
			sash1.setVisible(false);
			sash2.setVisible(true);
			Sizes.setBounds(r.x, r.y, r.width, 3, sash2);
			r.y += 3;
			Sizes.setBounds(r.x, r.y, r.width, Math.max(r.height - sashStart - 3, c2Size.y), control2);
		}
	}

	/**
	 * Handles a drag event from either sash. Both controls must be non-null, and the extents
	 * returned by Sizes.getSize serve as their minimums. Setting e.doit to false cancels the move
	 * when the sash is already pinned at a limit.
	 */
	public void handleSashDrag(Event e, DualSashComposite sashComposite) {
		Rectangle ca = sashComposite.getClientArea();
		Control firstControl = Assertions.requireNotNull(sashComposite.getFirstControl());
		Control secondControl = Assertions.requireNotNull(sashComposite.getSecondControl());
		Point c1Size = Sizes.getSize(firstControl);
		Point c2Size = Sizes.getSize(secondControl);
		Rectangle sbounds = ((Sash)e.widget).getBounds();

		if (sashComposite.getOrientation() == SWT.HORIZONTAL) {
			// A drag that has not moved along the split axis needs no work.
			if (e.x-sbounds.x==0) return;

			// The leftmost allowed sash position is the end of the first control's minimum width.
			int minSash = ca.x + c1Size.x;
			if (e.x < minSash) {
				// Don't let the sash go too far left, respecting minimum size
				e.x = minSash;
				if (sbounds.x == minSash) {
					// Don't refresh if already at minimum
					e.doit = false;
					return;
				}
			}
			// The rightmost allowed sash position leaves the second control's minimum width plus
			// the 3-pixel sash.
			int maxSash = ca.x + ca.width - c2Size.x - 3;
			if (e.x > maxSash) {
				// Don't let the sash go too far right, respecting minimum size
				e.x = maxSash;
				if (sbounds.x == maxSash) {
					// Don't refresh if already at maximum
					e.doit = false;
					return;
				}
			}

			// Applies the split at once: the first control ends at the sash and the second starts
			// 3 pixels after it.
			firstControl.setBounds(ca.x, ca.y, e.x, Math.max(ca.height, c1Size.y));
			secondControl.setBounds(ca.x + e.x + 3, ca.y, Math.max(ca.width - 3 - e.x, c2Size.x), Math.max(ca.height, c2Size.y));
			// With at least 6 pixels of slack, the ratio is the sash's share of that slack.
			// Example: ca.x 0, width 400, minimums 100 and 100 give slack 197; dragging to 200
			// gives ratio 100/197, about 0.51. Smaller slack leaves the ratio unchanged rather
			// than dividing by a tiny or zero value.
			int contentWidth = ca.width - c1Size.x - c2Size.x - 3;
			if (contentWidth>5) {
				double ratio = (double)(e.x-minSash)/(double)contentWidth;
				sashComposite.setRatio(ratio);
			}
		}
		else {
			// The vertical case mirrors the horizontal one on y and height.
			if (e.y - sbounds.y == 0) {
				return;
			}

			int minSash = ca.y + c1Size.y;
			if (e.y < minSash) {
				// Don't let the sash go too far up, respecting minimum size
				e.y = minSash;
				if (sbounds.y == minSash) {
					// Don't refresh if already at minimum
					e.doit = false;
					return;
				}
			}
			int maxSash = ca.y + ca.height - c2Size.y - 3;
			if (e.y > maxSash) {
				// Don't let the sash go too far down, respecting minimum size
				e.y = maxSash;
				if (sbounds.y == maxSash) {
					// Don't refresh if already at maximum
					e.doit = false;
					return;
				}
			}

			Sizes.setBounds(ca.x, ca.y, Math.max(ca.width, c1Size.x), e.y, firstControl);
			Sizes.setBounds(ca.x, ca.y + e.y + 3, Math.max(ca.width, c2Size.x), Math.max(ca.height - 3 - e.y, c2Size.y), secondControl);
			int contentHeight = ca.height - c1Size.y - c2Size.y - 3;
			if (contentHeight>5) {
				double ratio = (double)(e.y-minSash)/(double)contentHeight;
				sashComposite.setRatio(ratio);
			}
		}
	}

	/**
	 * Places the sash after the first control's size plus the ratio's share of the slack. Example:
	 * r 400, sizes 100 and 100, ratio 0.5 give slack 197 and a position of 100+round(98.5)=199.
	 * With no slack the sash sits right after the first control.
	 */
	private int computeSashPosition(int r, int c1Size, int c2Size, double ratio) {
		int content = r - (c1Size + 3 + c2Size);
		if (content<=0) return c1Size;
		return c1Size + (int)Math.round(content*ratio);
	}

	@Nullable
	private Control getVisibleControl(@Nullable Control control) {
		if (control!=null && !control.getVisible()) {
			return null;
		}
		return control;
	}

}
