/*
 * Adds link behaviour to a StyledText, where a link is text whose style range has a link underline
 * and a String in its data. A left-button release opens the link under the pointer through the
 * StateStore. A mouse context-menu request shows the store's menu for a link, or otherwise a copy
 * item. Mouse movement sets the tooltip from the store's value for the link.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Provides URI/link handling for StyledText. */
public class StyledTextLinkListener implements Listener {
    private final StyledText text;
    private final StateStore opener;

    /**
     * Creates a listener and registers it for mouse up, menu detect and mouse move events on the
     * text.
     */
    public static StyledTextLinkListener install(StyledText text, StateStore opener) {
        StyledTextLinkListener handler = new StyledTextLinkListener(text, opener);
        handler.attach(text);
        return handler;
    }

    public static @Nullable String getLinkAt(StyledText text, int x, int y) {
        return findLinkAt(text, x, y, null);
    }

    protected StyledTextLinkListener(@NotNull StyledText text, @NotNull StateStore opener) {
        this.text = text;
        this.opener = opener;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.MouseUp && event.button == 1) {
            handleClick(event);
        } else if (event.type == SWT.MenuDetect && event.detail == SWT.MENU_MOUSE) {
            handleHover(event);
        } else if (event.type == SWT.MouseMove) {
            handleMouseMove(event);
        }
    }

    public void attach(StyledText text) {
        text.addListener(SWT.MouseUp, this);
        text.addListener(SWT.MenuDetect, this);
        text.addListener(SWT.MouseMove, this);
    }

    /**
     * The point is not used; subclasses can override to contribute other items.
     */
    protected void addCopyItem(Point point, MenuBuilder builder) {
        builder.add(new CopyAction(text));
    }

    private void handleClick(Event event) {
        // ignore clicks while text is selected
        if (text.getSelectionCount() > 0) {
            return;
        }

        String link = getLinkAt(text, event.x, event.y);
        if (link != null) {
            opener.setValue(link, null);
        }
    }

    private void handleHover(Event event) {
        // MenuDetect reports display coordinates, so they are converted to control coordinates for
        // hit testing, while the menu itself is placed at the display position.
        Point point = text.toControl(event.x, event.y);
        Point selection = text.getSelection();
        // Passing the selection makes a link under a selection count as no link, so the copy item
        // is offered instead.
        String link = findLinkAt(text, point.x, point.y, selection);
        PopupMenus.showMenuAtXY(builder -> {
            if (link != null) {
                opener.setValueWithMenu(link, null, builder, text);
            } else {
                addCopyItem(selection, builder);
            }
        }, event.x, event.y, text);
    }

    private void handleMouseMove(Event event) {
        String tooltip = null;
        String link = getLinkAt(text, event.x, event.y);
        if (link != null) {
            tooltip = opener.getValue(link);
        }
        // A null tooltip clears any tooltip left from a previous link.
        text.setToolTipText(tooltip);
    }

    private static @Nullable String findLinkAt(StyledText text, int x, int y, @Nullable Point selection) {
        // An invalid point or offset makes SWT throw IllegalArgumentException, which the catch
        // turns into a null result.
        try {
            // Example: with 'a' at x 0 and 'b' at x 8 on one line, a point at x 5 mapped to offset
            // 1 is moved back to offset 0, since 0 < 5 < 8.
            int offset = text.getOffsetAtPoint(new Point(x, y));
            if (offset > 0) {
                // use the previous offset if the point lies within the previous character of the same line
                Point currentPoint = text.getLocationAtOffset(offset);
                Point previousPoint = text.getLocationAtOffset(offset - 1);
                if (currentPoint.y == previousPoint.y && previousPoint.x < x && x < currentPoint.x) {
                    offset--;
                }
            }

            if (selection != null && selection.x != selection.y) {
                // don't open selected links
                if (RangeUtils.isInRange(selection.x, offset, selection.y)) {
                    return null;
                }
            }

            // check if there is a link at that offset
            StyleRange styleRange = text.getStyleRangeAtOffset(offset);
            if (styleRange != null
                && styleRange.underline && styleRange.underlineStyle == SWT.UNDERLINE_LINK
                && styleRange.data instanceof String link) {
                return link;
            }
        } catch (IllegalArgumentException e) {
            // offset not valid
        }
        return null;
    }
}
