/*
 * SWT layout for a TooltipPanel container that holds exactly two children, the tooltip label first
 * and the content second. Its size is the children's widths plus the panel spacing, by the height
 * of the tallest child. Placement depends on whether the content is a Button. Any other child
 * count throws BugException in both methods.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class PairLayout
extends Layout
{
	final TooltipPanel owner;

/*==================================================================================================
|  Class native section
|#################################################################################################*/
	PairLayout( TooltipPanel owner ){
		this.owner = owner;
	}

/*==================================================================================================
|  Class overridden methods
|#################################################################################################*/
	@Override
	protected Point computeSize( Composite parent, int wHint, int hHint, boolean flush ){
		Assertions.check( parent==owner.container );
		Control[] list = owner.container.getChildren();
		if( list.length!=2 ) throw new BugException( "only 2 childs supported" );

		// Hints are ignored. Example: content 100x20, label 16x16 and spacing 4 give 120x20, even
		// while the label is hidden.
		Point result = new Point( 0, 0 );
		for( Control control : list ){
			Point size = Sizes.preferredSize( control, flush );
			result.x += size.x;
			result.y  = Math.max( result.y, size.y );
		}
		result.x += owner.spacing;

		return result;
	}

	@Override
	protected void layout( Composite parent, boolean flush ){
		Assertions.check( parent==owner.container );
		Control[] list = owner.container.getChildren();
		if( list.length!=2 ) throw new BugException( "only 2 childs supported" );

		Assertions.check( list[0]==owner.label );
		Control content = list[1];

		Rectangle area = parent.getClientArea();
		// A button keeps its preferred size at the left, with the label, when visible, placed
		// spacing pixels to its right.
		if( content instanceof Button ){
			Point size = Sizes.preferredSize( content, flush );
			place( area.x, area.y, size.x, size.y, area.height, content );

			if( owner.label.getVisible() ){
				Point size2 = Sizes.preferredSize( owner.label, flush );
				place( area.x + size.x + owner.spacing, area.y, size2.x, size2.y, area.height, owner.label );
			}
		}else{
			if( owner.label.getVisible() ){
				Point size = Sizes.preferredSize( owner.label, flush );
				int width = size.x;
				int height = size.y;
				// Otherwise the label sits flush right and the content fills the remaining width
				// up to spacing pixels before it; with the label hidden the content takes the
				// whole area.
				int labelX = area.x + area.width - width;

				place( labelX, area.y, width, height, area.height, owner.label );
				Sizes.setBounds( area.x, area.y, labelX - owner.spacing, area.y + area.height, content );
			}else{
				Sizes.setBounds( area.x, area.y, area.x + area.width, area.y + area.height, content );
			}
		}
	}

	/**
	 * Centers the control vertically: a containerHeight of 24 and a height of 16 give a top offset
	 * of 4.
	 */
	private static void place( int x, int y, int width, int height, int containerHeight, Control control ){
		Sizes.setBounds( x, y + (containerHeight - height)/2, width, height, control );
	}
}
