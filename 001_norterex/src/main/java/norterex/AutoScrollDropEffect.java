/*
 * Replaces the table's native drag auto-scroll with a timed one. While a drag with scroll feedback
 * hovers over a row, the pointer must stay still for initialDelayProp milliseconds, and after that
 * a step runs every repeatDelayProp milliseconds. Each step scrolls up when the hovered row is at
 * or above the top index; otherwise it shows the next row. nextScrollTime and lastPoint carry this
 * timer between dragOver calls, and dragEnter, dragLeave and any failed attempt clear it.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.Objects;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TableDropTargetEffect;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * A slightly improved version of {@link TableDropTargetEffect} that allows to scroll in both
 * directions with different timings.
 */
public final class AutoScrollDropEffect extends TableDropTargetEffect
{
    public static final IntegerProperty initialDelayProp = new AutoScrollInitialDelayOption();

    public static final IntegerProperty repeatDelayProp = new AutoScrollRepeatDelayOption();

    /**
     * Zero means no timer is running; otherwise this is the time in milliseconds at which the next
     * scroll step is due.
     */
    private long nextScrollTime;
    /**
     * Table-relative pointer position where the timer started; while a step is pending, a pointer
     * away from this point cancels the timer.
     */
    private Point lastPoint;


    public AutoScrollDropEffect( @NotNull final Table table )
    {
        super( table );
    }


    @Override
    public void dragEnter( @NotNull final DropTargetEvent event )
    {
        resetScroll();
        super.dragEnter( event );
    }

    @Override
    public void dragLeave( @NotNull final DropTargetEvent event )
    {
        resetScroll();
        super.dragLeave( event );
    }

    @Override
    public void dragOver( @NotNull final DropTargetEvent event )
    {
        final int oldFeedback = event.feedback;

        // Own scrolling is tried only when the caller asked for scroll feedback; without it, or
        // when autoScrollTo gives up, the timer starts over on a later hover.
        if( (event.feedback & DND.FEEDBACK_SCROLL) == 0 || !autoScrollTo( event ) )
        {
            // Do not allow native auto-scroll, cancel own auto-scroll
            resetScroll();
        }

        super.dragOver( event );

        // autoScrollTo clears FEEDBACK_SCROLL so that super.dragOver does not scroll natively; the
        // caller's original bits are put back afterwards.
        event.feedback = oldFeedback;
    }

    private boolean autoScrollTo( @NotNull final DropTargetEvent event )
    {
        // Do not allow native auto-scroll
        event.feedback &= ~DND.FEEDBACK_SCROLL;

        // Do own auto-scroll
        final Table table = (Table)getControl();
        final Point point = table.toControl( event.x, event.y );
        final TableItem item = table.getItem( point );
        if( item == null )
        {
            // No item at mouse position

            return false;
        }

        final long time = System.currentTimeMillis();
        if( nextScrollTime == 0 )
        {
            // Start the initial delay

            nextScrollTime = time + initialDelayProp.getValue();
            lastPoint = point;
            return true;
        }
        else if( time < nextScrollTime )
        {
            // Waiting

            return Objects.equals( lastPoint, point );
        }
        else
        {
            nextScrollTime = time + repeatDelayProp.getValue();
        }

        final int index = table.indexOf( item );
        if( index < 0 )
        {
            // Item has been disposed

            return false;
        }

        final int oldTopIndex = table.getTopIndex();
        // With top index 10, hovering row 10 gives endIndex 9 and scrolls up. Hovering row 15
        // gives 16, which moves the view only if row 16 is not yet visible. Hovering row 0 with
        // top index 0 gives 0, so no scrolling is left.
        final int endIndex = index - 1 < oldTopIndex ? Math.max( 0, oldTopIndex - 1 ) : Math.min( table.getItemCount() - 1, index + 1 );
        if( index == endIndex )
        {
            // Maximum scrolling reached

            return false;
        }

        table.showItem( table.getItem( endIndex ) );

        final int newTopIndex = table.getTopIndex();
        if( newTopIndex != oldTopIndex )
        {
            // Scrolling worked

            table.redraw();
        }

        return true;
    }

    private void resetScroll()
    {
        nextScrollTime = 0;
        lastPoint = null;
    }
}
