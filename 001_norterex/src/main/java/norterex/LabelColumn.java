/*
 * Column that shows a commit id in its short form, with a fixed width measured ahead of time.
 */
package norterex;

class LabelColumn extends ObjectCellRenderer {

    LabelColumn (final NavigationPane host) {
    }

    /**
     * Takes the widest extent among strings of ObjectIds.shortIdLength repeats of one hex digit, 0
     * through f, so that any short id fits the column.
     */
    @Override
    protected int measureWidth (final org.eclipse.swt.graphics.GC gc) {
        int width = 0;

        for (int i = 0; i < 16; i++) {
            final String s = Integer.toHexString (i);
            final String pad = "";
            width = Math.max (width, gc.stringExtent (StringUtils.padEnd (pad, ObjectIds.shortIdLength, s.charAt (0))).x);
        }

        return width;
    }

    @Override
    protected String formatValue (final Object item) {
        return formatLabel ((Sha1Digest) item);
    }

    protected String formatLabel (final Sha1Digest id) {
        return ObjectIds.toShortString (id);
    }

}
