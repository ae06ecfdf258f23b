/*
 * Draws one summary label, such as "3 tags", for a group of refs, and writes their names as styled
 * text when handle is called. The constructor counts the parts of every RefDiff and splits the
 * full names into tags, meaning those with a signature type, and branches. handle lists each kind
 * sorted and caps each list; tag names that form runs of three or more consecutive numbers are
 * collapsed into one line first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class RefsGroupDrawer extends Drawer
{
    private final int lane;
    private final Color foreground;
    private final Color background;
    private final Color border;
    private final List refs;
    /**
     * The sum of getPartCount over all refs; it sets both the label's number and whether its unit
     * is singular or plural.
     */
    private final int refCount;
    private final List branchNames;
    private final List tagNames;

    protected RefsGroupDrawer(List refs,
                              int lane,
                              @Nullable Color foreground,
                              @Nullable Color background,
                              @Nullable Color border,
                              GraphLayoutNode node)
        {
        super(node, Integer.MAX_VALUE);
        this.refs = refs;
        this.lane = lane;
        this.foreground = foreground;
        this.background = background;
        this.border = border;
        int refCount = 0;
        for(Iterator ii = refs.iterator(); ii.hasNext();)
            refCount += ((RefDiff) ii.next()).getPartCount();
        this.refCount = refCount;

        branchNames = new ArrayList();
        tagNames = new ArrayList();
        for(Iterator ii2 = refs.iterator(); ii2.hasNext();)
            {
            RefDiff commitRow = (RefDiff) ii2.next();
            for(Iterator ii3 = commitRow.iterator(); ii3.hasNext();)
                {
                Pair pair = (Pair) ii3.next();
                GraphRefLabel graphItem = (GraphRefLabel) pair.first;
                // A non-null signature type files the name under tags; anything else goes under
                // branches.
                SignatureType signatureType = graphItem.getSignatureType();
                String name = graphItem.getFullName();
                (signatureType != null ? tagNames : branchNames).add(name);
                }
            }
        }

    @Override
    public int layout(int y, int height, int width, boolean isSelected, RefDecoration reason, org.eclipse.swt.graphics.GC gc)
        {
        setSize(y, width);
        String unit;
        // Only tags gives tag or tags, only branches gives branch or branches, and a mix or two
        // empty lists gives ref or refs. The singular is used only when refCount is 1; for
        // example, 3 parts that are all tags give "3 tags".
        if (branchNames.isEmpty() && tagNames.size() > 0)
            unit = refCount == 1 ? "tag" : "tags";
        else if (branchNames.size() > 0 && tagNames.isEmpty())
            unit = refCount == 1 ? "branch" : "branches";
        else
            unit = refCount == 1 ? "ref" : "refs";

        String text = refCount + " " + unit;
        int labelWidth = NamedRefDrawer.drawNamedLabel(lane, height, width, gc, text, foreground, border, background, Integer.MAX_VALUE);
        setEnd(labelWidth);
        return labelWidth;
        }

    protected List getRefs()
        {
        return refs;
        }

    /**
     * Sorting and grouping change branchNames and tagNames in place, so later calls see the sorted
     * and collapsed lists.
     */
    protected void handle(StyledTextSink holder)
        {
        if (branchNames.size() > 0)
            {
            holder.setBold(true);
            holder.getLogger("Branches:");
            holder.setBold(false);
            branchNames.sort(Comparators.NATURAL_ORDER);
            // The post-decrement lets the values 20 down to 0 pass, so at most 21 names are
            // written before "..." ends the list.
            int remaining = 20;
            for(Iterator ii = branchNames.iterator(); ii.hasNext();)
                {
                String name = (String) ii.next();
                holder.setIndex(1);
                if (remaining-- < 0)
                    {
                    holder.getLogger("...");
                    break;
                    }
                holder.getLogger(name);
                }
            }
        if (tagNames.size() > 0)
            {
            if (branchNames.size() > 0)
                {
                holder.setIndex(2);
                }
            holder.setBold(true);
            holder.getLogger("Tags:");
            holder.setBold(false);
            tagNames.sort(Comparators.NATURAL_ORDER);

            List list = tagNames;
            String prefix = "tags";
            // Runs are collapsed before the cap applies, so a collapsed run counts as a single
            // line.
            groupSequences(list, prefix);
            int remaining = 20;
            for(Iterator ii = tagNames.iterator(); ii.hasNext();)
                {
                String item = (String) ii.next();
                holder.setIndex(1);
                if (remaining-- < 0)
                    {
                    holder.getLogger("...");
                    break;
                    }
                holder.getLogger(item);
                }
            }
        }

    /**
     * Scans the sorted list for runs of names that share a prefix and have consecutive numbers,
     * collapses each finished run through collapseRun, and steps index back by the net count
     * removed. For example, rc-1, rc-2, rc-3, rc-4, stable becomes "rc-1 ... rc-4 (4 tags)",
     * stable. On reaching stable at index 4, collapseRun returns 3, so index becomes 1, where
     * stable now sits, and stable is then tested as the start of a new run.
     */
    private void groupSequences(List items,
                                String prefixName)
        {
        String prefix = null;
        int groupIndex = 0;
        int lastId = 0;
        int expected = 0;
        for(int index = 0; index < items.size(); ++index)
            {
            String text = (String) items.get(index);
            if (prefix != null)
                {
                if ((prefix + expected).equals(text))
                    {
                    expected++;
                    continue;
                    }
                index -= collapseRun(prefix, groupIndex, lastId, expected, items, prefixName);
                prefix = null;
                }
            Pair result = parseSequence(text);
            if (result != null)
                {
                prefix = (String) result.first;
                groupIndex = index;
                lastId = ((Integer) result.second).intValue();
                expected = lastId + 1;
                }
            }
        if (prefix != null)
            {
            collapseRun(prefix, groupIndex, lastId, expected, items, prefixName);
            }
        }

    /**
     * Splits a name into a non-digit prefix and its trailing number, so "rc-7" gives ("rc-", 7).
     * It returns null when there are no trailing digits, when the name is all digits, or when the
     * prefix is a single character as in "v1". It also returns null for leading zeros such as
     * "rc-07", since the rebuilt text differs, and for a number that overflows an int.
     */
    @Nullable
    private Pair parseSequence(String text)
        {
        int ii = text.length();
        while (ii-- > 0)
            {
            char c = text.charAt(ii);
            if (c >= '0' && c <= '9')
                continue;
            else
                {
                String suffix = text.substring(ii + 1);
                if (suffix.isEmpty() || ii == 0)
                    return null;
                try
                    {
                    String prefix = text.substring(0, ii + 1);
                    int number = Integer.parseInt(suffix);
                    if (!(prefix + number).equals(text))
                        return null;
                    return new Pair(prefix, number);
                    }
                catch (NumberFormatException e)
                    {
                    return null;
                    }
                }
            }
        return null;
        }

    /**
     * first is the run's first number and last is one past its final number, so length is the item
     * count. A run shorter than three is left alone and 0 is returned. Otherwise the length items
     * starting at groupIndex are replaced by one summary line, and length - 1, the net number of
     * entries removed, is returned for the caller's index.
     */
    private int collapseRun(String prefix,
                            int groupIndex,
                            int first,
                            int last,
                            List items,
                            String prefixName)
        {
        int length = last - first;
        if (length < 3)
            return 0;
        for(int ii = 0; ii < length; ++ii)
            items.remove(groupIndex);
        items.add(groupIndex, (Object) (prefix + first + " ... " + prefix + (last - 1) + " (" + length + " " + prefixName + ")"));
        return length - 1;
        }
}
