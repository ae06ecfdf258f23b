/*
 * Scrolled container whose preferred size does not depend on its content. An unset width becomes
 * 2.5 times the small avatar size times the DPI factor, using integer division; for example, a
 * size of 32 at factor 1 gives 80. An unset height becomes 100.
 */
package norterex;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class SizedScrollContainer extends ScrolledComposite {
    final Composite content;

    SizedScrollContainer(CommitInfoPanel panel, Composite parent, int style, Composite content) {
        super(parent, style);
        this.content = content;
    }

    @Override
    public Point computeSize(int widthHint, int heightHint, boolean flushCache) {
        // fixed preferred size when no hint is given, independent of the content
        if (widthHint == -1) {
            widthHint = GravatarCache.smallSize * WidgetUtils.getDpiFactorOf(content) * 5 / 2;
        }
        if (heightHint == -1) {
            heightHint = 100;
        }
        return new Point(widthHint, heightHint);
    }
}
