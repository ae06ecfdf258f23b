/*
 * Lays out a SashComposite's two controls side by side or stacked, separated by its single 3-pixel
 * sash. The composite's ratio shares out the space left after both controls' sizes from
 * Sizes.getSize. layout places the controls from that ratio, and handleSashDrag clamps a dragged
 * sash, applies the new bounds and stores the resulting ratio back on the composite.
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

final class SashLayout extends Layout {

	/**
	 * Along the split axis the visible controls' sizes add up, and across it the larger one wins.
	 * Vertical example: 100x50 and 80x40 give 100x93, with 3 added for the sash. Borders are then
	 * added on both sides, and a non-default hint replaces the computed value.
	 */
	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		SashComposite sash = (SashComposite)composite;

		boolean vertical = sash.getOrientation()==SWT.VERTICAL;
		int w = 0;
		int h = 0;

		List<Control> controls = new ArrayList<Control>(2);
		Control c1 = sash.getFirstControl();
		if (c1!=null && c1.getVisible()) controls.add(c1);
		Control c2 = sash.getSecondControl();
		if (c2!=null && c2.getVisible()) controls.add(c2);
		for (Control control : controls) {
			Point size = Sizes.computeSize(control, flushCache);
			if (vertical) {
				w = Math.max(w, size.x);
				h += size.y;
			}
			else {
				w += size.x;
				h = Math.max(h, size.y);
			}
		}

		if (controls.size()>1) {
			if (vertical) {
				h += 3;
			}
			else {
				w += 3;
			}
		}

		int borderWidth = sash.getBorderWidth();
		w += 2*borderWidth;
		h += 2*borderWidth;

		if (wHint!=SWT.DEFAULT) w = wHint;
		if (hHint!=SWT.DEFAULT) h = hHint;

		return new Point(w, h);
	}

	/**
	 * This class keeps no cached sizes, so it always reports the cache as flushed.
	 */
	@Override
	protected boolean flushCache(Control control) {
		return true;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		SashComposite sashComposite = (SashComposite)composite;
		Rectangle r = sashComposite.getClientArea();
		// Below 3 pixels there is not even room for the sash, so nothing is moved.
		if (r.width<3 || r.height<3) {
			return;
		}

		Sash sash = sashComposite.getSash();
		Control control1 = getVisibleControl(sashComposite.getFirstControl());
		Control control2 = getVisibleControl(sashComposite.getSecondControl());
		if (control1 == null || control2 == null) {
			// At most one control is visible
			sash.setVisible(false);
			// The single visible control fills the client area, widened or heightened to its
			// Sizes.getSize extent if that is larger. When neither control is visible the method
			// stops here.
			Control c = control1!=null ? control1 : control2;
			if (c==null) return;
			Point size = Sizes.getSize(c);
			r.width = Math.max(r.width, size.x);
			r.height = Math.max(r.height, size.y);
			c.setBounds(r);
			return;
		}

		sash.setVisible(true);

		// The ratio splits only the slack beyond both controls' sizes and the sash, so neither
		// control drops below its size while the area allows.
		double ratio = sashComposite.getRatio();
		Point c1Size = Sizes.getSize(control1);
		Point c2Size = Sizes.getSize(control2);

		if (sashComposite.getOrientation() == SWT.HORIZONTAL) {
			int sashStart = computeSashPosition(r.width, c1Size.x, c2Size.x, ratio);
			Sizes.setBounds(r.x, r.y, sashStart, r.height, control1);
			r.x += sashStart;
			Sizes.setBounds(r.x, r.y, 3, r.height, sash);
			r.x += 3;
			// The second control gets the remaining width, but never less than its own width, so
			// it can overflow the client area.
			Sizes.setBounds(r.x, r.y, Math.max(r.width - sashStart - 3, c2Size.x), r.height, control2);
		}
		else {
			int sashStart = computeSashPosition(r.height, c1Size.y, c2Size.y, ratio);
			Sizes.setBounds(r.x, r.y, r.width, sashStart, control1);
			r.y += sashStart;
			Sizes.setBounds(r.x, r.y, r.width, 3, sash);
			r.y += 3;
			Sizes.setBounds(r.x, r.y, r.width, Math.max(r.height - sashStart - 3, c2Size.y), control2);
		}
	}

	/**
	 * Handles a drag of the composite's sash. Both controls must be non-null, and their
	 * Sizes.getSize extents act as minimum sizes. The current sash bounds tell whether the sash is
	 * already pinned at a limit, in which case e.doit is cleared to cancel the move.
	 */
	public void handleSashDrag(Event e, SashComposite sashComposite) {
		Rectangle ca = sashComposite.getClientArea();
		Control firstControl = Assertions.requireNotNull(sashComposite.getFirstControl());
		Control secondControl = Assertions.requireNotNull(sashComposite.getSecondControl());
		Point c1Size = Sizes.getSize(firstControl);
		Point c2Size = Sizes.getSize(secondControl);
		Rectangle sbounds = sashComposite.getSash().getBounds();

		if (sashComposite.getOrientation() == SWT.HORIZONTAL) {
			// Without movement along the split axis the event is left as it is.
			if (e.x-sbounds.x==0) return;

			// The sash may not move left of the first control's minimum width.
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
			// The sash may not move so far right that the second control would lose its minimum
			// width plus the sash.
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

			Sizes.setBounds(ca.x, ca.y, e.x, Math.max(ca.height, c1Size.y), firstControl);
			Sizes.setBounds(ca.x + e.x + 3, ca.y, Math.max(ca.width - 3 - e.x, c2Size.x), Math.max(ca.height, c2Size.y), secondControl);
			// The ratio is recomputed only when the slack exceeds 5 pixels. Example: width 500,
			// minimums 150 and 100 give slack 247; dragging to 250 gives (250-150)/247, about
			// 0.40.
			int contentWidth = ca.width - c1Size.x - c2Size.x - 3;
			if (contentWidth>5) {
				double ratio = (double)(e.x-minSash)/(double)contentWidth;
				sashComposite.setRatio(ratio);
			}
		}
		else {
			// The vertical branch mirrors the horizontal one on y and height.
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
	 * Example: total 300, sizes 50 and 50, ratio 0.25 give slack 197 and position
	 * 50+round(49.25)=99. Without slack the sash goes right after the first control.
	 */
	private int computeSashPosition(int total, int sash1, int sash2, double ratio) {
		int content = total - (sash1 + 3 + sash2);
		if (content<=0) return sash1;
		return sash1 + (int)Math.round(content*ratio);
	}

	@Nullable
	private Control getVisibleControl(@Nullable Control control) {
		if (control!=null && !control.getVisible()) {
			return null;
		}
		return control;
	}

}
