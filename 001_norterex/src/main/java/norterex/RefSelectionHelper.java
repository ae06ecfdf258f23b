package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the graph view's selection, lead, anchor and top row stable when its item list is
 * replaced, matching old and new items by payload. computeSelectionChange reads the previous
 * state, scans the new list once to find counterparts, and applies fallbacks for anything that was
 * lost. It then writes the lead, anchor and top row back to the view. It returns the new selected
 * set, with items from the old selection first. indexRefs supplies the position maps that this
 * ordering uses.
 */
public class RefSelectionHelper
extends GraphView
{

    public RefSelectionHelper (final Composite parent, final GraphRenderer renderer)
    {
        super (parent, renderer);
    }


    @Override
    protected Pair/*<Set<GraphItem>, Boolean>*/ computeSelectionChange (
        @NotNull final List/*<GraphItem>*/ items, final ItemSelection selection,
        final List/*<GraphItem>*/ selectedItems, @NotNull final Set/*<GraphItem>*/ collapsedItems)
    {
        // Payloads of the previous selection; an old item survives a list change if some new item
        // carries an equal payload.
        final Set/*<Object>*/ selItems = new HashSet ();

        for (final Iterator/*<GraphItem>*/ it = collapsedItems.iterator (); it.hasNext (); )
        {
            final GraphItem item = (GraphItem)it.next ();
            selItems.add (item.getPayload ());
        }

        final Object itemHint;

        // The old lead and anchor are likewise remembered by payload, and either may be null.
        if (selection.getLead () != null)
        {
            itemHint = ((GraphItem)selection.getLead ()).getPayload ();
        }
        else
        {
            itemHint = null;
        }

        final Object targetHint;

        if (selection.getAnchor () != null)
        {
            targetHint = ((GraphItem)selection.getAnchor ()).getPayload ();
        }
        else
        {
            targetHint = null;
        }

        int top = getTopRow ();
        // True only when the view sat at row 0 with nothing selected; in that case the top row
        // stays at 0 whatever the new list holds.
        final boolean resetRow = top == 0 && collapsedItems.isEmpty ();
        final Object selectedItem;

        // The old top-row index is applied to the new list; for example, top 5 with a 3-item list
        // falls back to the last item's payload, which is then found at index 2. With an empty
        // list this value is never compared, because the scan below is skipped.
        if (top < items.size ())
        {
            final GraphItem item = (GraphItem)items.get (top);
            selectedItem = item.getPayload ();
        }
        else
        {
            if (items.size () > 0)
            {
                selectedItem = ((GraphItem)items.getLast ()).getPayload ();
            }
            else
            {
                selectedItem = Integer.valueOf (0);
            }
        }

        selection.setItems (items);
        final Set/*<GraphItem>*/ newSelected = new HashSet ();
        GraphItem newLead = null;
        GraphItem newAnchor = null;

        if (items.isEmpty ())
        {
            setTopRow (0);
        }
        else
        {
            int topIndex2 = -1;
            int anchorIndex = -1;
            GraphItem selectAll = null;

            // One pass finds the counterparts: the first match for the lead and the anchor, every
            // match for the selection, and the last match for the top row, since topIndex2 is
            // overwritten on each match.
            for (int idx = 0; idx < items.size (); idx++)
            {
                final GraphItem item = (GraphItem)items.get (idx);
                final Object payload = item.getPayload ();

                if (selItems.contains (payload))
                {
                    newSelected.add (item);

                    if (selectAll == null)
                    {
                        selectAll = item;
                    }
                }

                if (newLead == null && Objects.equals (itemHint, payload))
                {
                    newLead = item;
                }

                if (newAnchor == null && Objects.equals (targetHint, payload))
                {
                    newAnchor = item;
                    anchorIndex = idx;
                }

                if (Objects.equals (selectedItem, payload))
                {
                    topIndex2 = idx;
                }
            }

            // If the lead is lost, it falls back to the first surviving selected item in list
            // order, or else to the first item, and the anchor is reset onto it.
            if (newLead == null)
            {
                if (selectAll != null)
                {
                    newLead = selectAll;
                }
                else if (items.size () > 0)
                {
                    newLead = (GraphItem)items.getFirst ();
                }

                newAnchor = newLead;
            }
            else if (newAnchor == null)
            {
                // If the lead is kept but the anchor is lost, the anchor collapses onto the lead.
                newAnchor = newLead;
            }

            // Ensures a non-empty list always ends with at least one selected item, namely the
            // lead.
            if (newLead != null && newSelected.isEmpty ())
            {
                newSelected.add (newLead);
            }

            int topIndex;

            // Top-row priority is: reset, then the old top payload's new index, then the anchor's
            // index, then 0.
            if (resetRow)
            {
                topIndex = 0;
            }
            else if (topIndex2 >= 0)
            {
                topIndex = topIndex2;
            }
            else if (anchorIndex >= 0)
            {
                topIndex = anchorIndex;
            }
            else
            {
                topIndex = 0;
            }

            if (topIndex >= items.size ())
            {
                topIndex = items.size () - 1;
            }

            setTopRow (topIndex);
        }

        // For an empty list, both the lead and the anchor are null here.
        selection.setLeadAndAnchor (newLead, newAnchor);
        final Map/*<Object, Integer>*/ oldOrder = indexRefs (collapsedItems);
        final Map/*<Object, Integer>*/ newOrder = indexRefs (newSelected);

        // Items whose payload was in the old selection come first, in that set's iteration order,
        // and newly selected items follow in newSelected's order. requireNotNull holds because
        // every compared item comes from newSelected.
        final LinkedHashSet/*<GraphItem>*/ all = new LinkedHashSet (
            CollectionUtils.sortedCopy (
                new ArrayList (newSelected),
                new Comparator<GraphItem> ()
                {
                    public int compare (final GraphItem graphItem1, final GraphItem graphItem2)
                    {
                        final Object item1 = graphItem1.getPayload ();
                        final Object item2 = graphItem2.getPayload ();
                        final Integer index1 = (Integer)oldOrder.get (item1);
                        final Integer index2 = (Integer)oldOrder.get (item2);

                        if (index1 != null && index2 != null)
                        {
                            return index1.compareTo (index2);
                        }
                        else if (index1 != null)
                        {
                            return -1;
                        }
                        else if (index2 != null)
                        {
                            return 1;
                        }

                        final Integer order1 = Assertions.requireNotNull ((Integer)newOrder.get (item1));
                        final Integer order2 = Assertions.requireNotNull ((Integer)newOrder.get (item2));

                        return order1.compareTo (order2);
                    }
                }));

        // The Boolean part is always FALSE from this override.
        return new Pair/*<Set<GraphItem>, Boolean>*/ (all, Boolean.FALSE);
    }


    /**
     * Maps each payload to its position in the set's iteration order; if two items share a
     * payload, the later position overwrites the earlier one.
     */
    @NotNull
    private static Map/*<Object, Integer>*/ indexRefs (@NotNull final Set/*<GraphItem>*/ collapsedItems)
    {
        final Map/*<Object, Integer>*/ result = new HashMap ();
        int idx = 0;

        for (final Iterator/*<GraphItem>*/ iterator = collapsedItems.iterator (); iterator.hasNext (); )
        {
            final GraphItem item = (GraphItem)iterator.next ();
            final Object payload = item.getPayload ();
            result.put (payload, idx++);
        }

        return result;
    }

}
