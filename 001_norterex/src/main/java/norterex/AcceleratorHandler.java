/*
 * Intercepts each KeyDown on a display through one lazily created filter per Display and decides
 * whether the key goes to registered filters, to the focused widget and its opted-in ancestor
 * composites, or to a menu item bound to that key in the focused control's shell. setAccelerator
 * stores bindings in a per-shell map, and handleEvent looks the pressed key up there only after
 * the widget has declined it, except for Ctrl+Alt, where the binding is tried first. A binding
 * that matches cancels the event by clearing doit and setting its type to SWT.None.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Handles key down events on the display and activates the menu items
 * registered for the pressed accelerator.
 */
public final class AcceleratorHandler implements Listener {
    /**
     * Read for each Tab character; when false, a Tab that does not come from the Tab key itself is
     * kept from being typed by isTypingKey.
     */
    private static final BooleanProperty TAB_CTRL_I_PROP = new AcceleratorTabCtrlIProp();
    /**
     * When true, handleEvent drops keys pressed while any mouse button is down, before widgets or
     * accelerators see them.
     */
    private static final BooleanProperty IGNORE_MOUSE_BUTTON_PROP = new AcceleratorIgnoreMouseProp();

    /**
     * Composites marked with this data key by enableChildListening also get their key listeners
     * notified of key presses from their descendants.
     */
    private static final String DATA_NAME = "miratra.listenOnChildren";
    private static final Logger2 LOG = Log.getLogger("accelerators");

    // Shell -> (accelerator -> MenuItem or List of MenuItems)
    private final Map shellAccelerators =
        new HashMap();
    // MenuItem -> accelerator
    private final Map itemKeys =
        new HashMap();

    /**
     * Listeners consulted before any other handling; the first one that clears doit ends
     * processing of the event.
     */
    private final List filters =
        new ArrayList();

    /**
     * True while sendToWidget re-notifies a widget, so handleEvent skips key events raised during
     * that call instead of handling them a second time.
     */
    private boolean dispatching;

    /**
     * Each call replaces the item's previous binding, and 0 removes it. Letter keys must be given
     * in upper case, because fireAccelerator builds its lookup key with upper-case letters.
     */
    public static void setAccelerator(@NotNull MenuItem item, int accelerator) {
        getHandler(item.getDisplay()).registerItem(item, accelerator);
    }

    /**
     * Duplicates are rejected by assertion; the filter is then called for each later key press on
     * the display until it is removed.
     */
    public static void addFilter(@NotNull Listener listener, @NotNull Display display) {
        final List filters = getHandler(display).filters;
        Assertions.assertTrue(!filters.contains(listener));
        filters.add(listener);
    }

    public static void removeFilter(@NotNull Listener listener, @NotNull Display display) {
        final List filters = getHandler(display).filters;
        Assertions.assertTrue(filters.contains(listener));
        filters.remove(listener);
    }

    public static void enableChildListening(@NotNull Composite composite) {
        composite.setData(DATA_NAME, Boolean.TRUE);
    }

    private AcceleratorHandler() {
    }

    @Override
    public void handleEvent(Event event) {
        // Events raised by this handler's own sendToWidget calls have already been routed, so they
        // are skipped.
        if (dispatching) {
            return;
        }

        if ((event.keyCode & 0x100ffff) == 0) {
            // Modifier key pressed, ignore!
            return;
        }

        if (this.dispatchToFilters(event)) {
            return;
        }

        // Optionally ignore accelerators while a mouse button is pressed.
        if (IGNORE_MOUSE_BUTTON_PROP.getValueSynchronized() && (event.stateMask & SWT.BUTTON_MASK) != 0) {
            return;
        }

        if (event.stateMask == (SWT.CTRL | SWT.ALT)) {
            // For Ctrl+Alt the accelerators are tried first; the widget only
            // gets the event if no accelerator handled it.
            if (this.handleAccelerator(event)) {
                // Marks the event consumed: doit is false, and type SWT.None makes SWT skip the
                // widget's own key listeners for this event.
                event.doit = false;
                event.type = SWT.None;
            } else {
                this.dispatchToWidget(event);
            }

            return;
        }

        // All other modifier combinations give the widget the first chance; only keys it leaves
        // unconsumed are matched against accelerators.
        if (this.dispatchToWidget(event)) {
            return;
        }

        if (this.handleAccelerator(event)) {
            // Same cancellation as in the Ctrl+Alt branch.
            event.doit = false;
            event.type = SWT.None;
        }
    }

    /**
     * Iterates over a copy so a filter may add or remove filters while it is being called.
     */
    private boolean dispatchToFilters(Event e) {
        if (this.filters.isEmpty()) {
            return false;
        }

        List tempFilters = new ArrayList(this.filters);
        for (Iterator iterator = tempFilters.iterator(); iterator.hasNext();) {
            Listener l = (Listener)iterator.next();

            l.handleEvent(e);

            if (!e.doit) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the key belongs to the widget, either because a listener consumed it or
     * because the widget is known to use it itself. In that second case doit stays true, so SWT
     * delivers the event normally once the filter returns.
     */
    private boolean dispatchToWidget(Event e) {
        Widget w = e.widget;

        // We manually dispatch typing of letters to text fields, and we also
        // need to handle the special case of StyledText, where it's possible to
        // bind additional actions to keys in customized subclasses.
        if (w instanceof StyledText) {
            StyledText text = (StyledText)w;

            if (text.getEditable() && this.isTypingKey(e)) {
                return true;
            }

            // The lookup key is the key code, or the character when there is no key code, combined
            // with the modifier bits.
            int key = (e.keyCode != 0 ? e.keyCode : (int)e.character) | e.stateMask;
            if (text.getKeyBinding(key) != 0) {
                // bound to a StyledText action
                return true;
            }

            if (text instanceof SpacedStyledText && ((SpacedStyledText)text).findBinding(e) != null) {
                // widget-specific.
                return true;
            }
        }

        // Lets the widget's own key listeners run now; any of them clearing doit consumes the key.
        this.sendToWidget(w, e);
        if (!e.doit) {
            return true;
        }

        // Then each ancestor composite that opted in through enableChildListening, from nearest
        // outward, until one of them consumes the key.
        if (w instanceof Control) {
            Composite composite = ((Control)w).getParent();

            while (composite != null) {
                if (Boolean.TRUE.equals(composite.getData(DATA_NAME))) {
                    this.sendToWidget(composite, e);
                    if (!e.doit) {
                        return true;
                    }
                }

                composite = composite.getParent();
            }
        }

        // For Text fields, editing and navigation keys and typed characters stay with the field
        // and never reach the accelerator lookup.
        if (w instanceof Text) {
            int key = e.keyCode | e.stateMask;

            if (e.keyCode == 0x7f || e.keyCode == 13 /* enter */
             || e.keyCode == 0x8 // back space
             || e.keyCode == 0x1000007 // home
             || e.keyCode == 0x1000008 // end
             || e.keyCode == 0x1000003 // arrows
             || e.keyCode == 0x1000004 // arrows
             || e.keyCode == 0x1000001 // arrows
             || e.keyCode == 0x1000002 // arrows
             || e.keyCode == 0x1000005 // page up
             || e.keyCode == 0x1000006 // page down
             || key == 0x40063 // CTRL-C -> copy
             || key == ShortcutKeys.primaryModifier + 122 // primary modifier + Z -> undo
             || this.isTypingKey(e))
             {
                // handled by the text field itself
                return true;
            }
        }

        return false;
    }

    /**
     * notifyListeners points the event at w, so e.widget is restored afterwards, because
     * handleAccelerator later relies on the original widget. The finally block resets both the
     * widget and the guard even if a listener throws.
     */
    private void sendToWidget(Widget w, Event e) {
        this.dispatching = true;

        Widget swidget = e.widget;
        try {
            w.notifyListeners(e.type, e);
        } finally {
            e.widget = swidget;
            this.dispatching = false;
        }

    }

    /**
     * Decides whether the key would insert text into an editable field. Return and line feed
     * always count as typing.
     */
    private boolean isTypingKey(Event e) {
        if (e.character == '\r' || e.character == '\n') {
            return true;
        }

        if (e.character == '\t') {
            // A Tab character from another key is blocked unless the property allows it. Clearing
            // e.character also keeps handleAccelerator from matching it as a character.
            if (e.keyCode != '\t' && !TAB_CTRL_I_PROP.getValueSynchronized()) {
                e.character = '\0';
                return false;
            }

            return true;
        }

        // Some modifier combinations rule out typing, with a separate check on macOS.
        if ((e.stateMask & 0x450000) != 0 && e.character == e.keyCode) {
            return false;
        }

        if (Platform2.isMacOs()) {
            if ((e.stateMask & 0x440000) != 0) {
                return false;
            }
        } else if (e.stateMask == 65536 || e.stateMask == 262144 || e.stateMask == 196608 || e.stateMask == 393216) {
            return false;
        }

        // Remaining characters count as typing when they are at or above 32 and not 0x7f.
        if (e.character >= 32 && e.character != 0x7f) {
            return true;
        }

        return false;
    }

    /**
     * Looks the key up in the bindings of the shell that owns the focused control. It tries the
     * raw key code first, then SWT.CR for key 0x1000050 when that key has no binding of its own,
     * then the typed character. Without a match, or without any bindings for the shell, the
     * shell's own listeners get the event, and a cleared doit counts as handled.
     */
    private boolean handleAccelerator(Event e) {
        if (e.widget == null || e.widget.isDisposed()) {
            return false;
        }

        if (!(e.widget instanceof Control)) {
            return false;
        }

        Control control = (Control)e.widget;
        Shell shell = control.getShell();
        Map map = (Map)this.shellAccelerators.get(shell);
        if (map != null) {
            // Modifier bits are taken separately from the state mask; e.g. Ctrl+S arrives as key
            // 's' with SWT.CTRL and is looked up as 'S' | SWT.CTRL.
            int key = e.keyCode & 0x100ffff;

            int modifiers = e.stateMask & SWT.MODIFIER_MASK;
            if (key != 0 && this.fireAccelerator(key, modifiers, map)) {
                return true;
            }

            if (key == 0x1000050 && map.get(0x1000050 | modifiers) == null) {
                if (this.fireAccelerator(SWT.CR, modifiers, map)) {
                    return true;
                }
            }

            // The character lookup applies only when the key code lacks bit 0x1000000 and a
            // character was produced.
            if ((key & 0x1000000) == 0 && e.character != '\0') {
                if (this.fireAccelerator(e.character, modifiers, map)) {
                    return true;
                }
            }
        }

        this.sendToWidget(shell, e);
        return !e.doit;
    }

    /**
     * Returns true whenever a binding exists for the key, even if nothing fires, so the key is
     * swallowed. A single disposed item is dropped from both maps, and a disabled one is skipped.
     * For a list, disposed items are pruned and the enabled item whose action has the highest
     * priority fires; on equal priority the earlier item wins, because only a strictly higher
     * score replaces it.
     */
    private boolean fireAccelerator(int keyCode, int modifiers, Map map) {
        // Letters are upper-cased by subtracting 32, e.g. 'a' (97) becomes 'A' (65).
        if (keyCode >= (int)'a' && keyCode <= (int)'z') {
            keyCode -= 32;
        }

        Integer key = keyCode | modifiers;

        Object object = map.get(key);
        if (object == null) {
            return false;
        }

        if (object instanceof MenuItem) {
            MenuItem item = (MenuItem)object;
            if (item.isDisposed()) {
                map.remove(key);
                this.itemKeys.remove(item);
                return true;
            }

            if (item.isEnabled()) {
                LOG.info("Accelerator " + Integer.toHexString(modifiers) + "-" + Integer.toHexString(keyCode) + " for single menu item " + item.getText());
                this.fireMenuItem(item);
            }

            return true;
        }

        Assertions.assertTrue(object instanceof List);

        List items = (List)object;
        MenuItem bestItem = null;
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            MenuItem item = (MenuItem)iterator.next();

            if (item.isDisposed()) {
                iterator.remove();
                this.itemKeys.remove(item);
                continue;
            }

            if (!item.isEnabled()) {
                continue;
            }

            int score = ButtonFactory.getAction(item).getPriority();
            if (bestItem != null) {
                int bestScore = ButtonFactory.getAction(bestItem).getPriority();
                if (score <= bestScore) {
                    continue;
                }
            }

            bestItem = item;
        }

        if (bestItem != null) {
            LOG.info("Accelerator " + Integer.toHexString(modifiers) + "-" + Integer.toHexString(keyCode) + " for best menu item " + bestItem.getText());
            this.fireMenuItem(bestItem);
            return true;
        }

        // Swallow event, but do nothing.
        if (items.isEmpty()) {
            // A list left empty by pruning is removed, so later presses of this key are no longer
            // swallowed.
            map.remove(key);
        }

        return true;
    }

    private void fireMenuItem(MenuItem item) {
        item.notifyListeners(SWT.Selection, null);
    }

    /**
     * A second item on the same accelerator in the same shell turns the single MenuItem value into
     * a list. itemKeys remembers each item's accelerator so that a later call can first drop the
     * old binding.
     */
    private void registerItem(MenuItem item, Integer accelerator) {
        Menu menu = item.getParent();
        if ((menu.getStyle() & SWT.POP_UP) != 0) {
            // Popup item without accelerators
            return;
        }

        // A null parent is accepted only on macOS; there the accelerator is passed to the item's
        // own setAccelerator and is not tracked here.
        Shell shell = (Shell)menu.getParent();
        if (shell == null) {
            // Only expected on macOS
            Assertions.assertTrue(Platform2.isMacOs());
            item.setAccelerator(accelerator);
            return;
        }

        Map map = (Map)this.shellAccelerators.get(shell);
        // Any previous binding of the item is removed first, so re-registering moves it and 0 just
        // clears it.
        this.unregisterItem(item, map);

        if (accelerator == 0) {
            // No more accelerator, all done
            return;
        }

        if (map == null) {
            map = new HashMap();
            this.shellAccelerators.put(shell, map);
        }

        Object object = map.get(accelerator);
        if (object == null) {
            map.put(accelerator, item);
        } else if (object instanceof MenuItem) {
            // More than one item with the same accelerator
            List items = new ArrayList(3);
            items.add((MenuItem)object);
            items.add(item);
            map.put(accelerator, items);
        } else {
            Assertions.assertTrue(object instanceof List);
            List items = (List)object;
            items.add(item);
        }

        this.itemKeys.put(item, accelerator);
    }

    /**
     * Removes the item from itemKeys and from the shell map, pruning disposed siblings from a
     * shared list and dropping the list once it is empty. Items that were never registered are
     * ignored.
     */
    private void unregisterItem(MenuItem item, Map map) {
        Integer modifier = (Integer)this.itemKeys.remove(item);
        if (modifier == null) {
            return;
        }

        Object object = map.get(modifier);

        if (object instanceof MenuItem) {
            map.remove(modifier);
            return;
        }

        if (object instanceof List) {
            List items = (List)object;
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                MenuItem candidate = (MenuItem)iterator.next();
                if (candidate == item || candidate.isDisposed()) {
                    iterator.remove();
                }
            }

            if (items.isEmpty()) {
                map.remove(modifier);
            }

            return;
        }

    }

    @NotNull
    private static AcceleratorHandler getHandler(Display display) {
        // One handler per Display, kept in the display's data and installed as a KeyDown filter
        // the first time any static method needs it.
        AcceleratorHandler result = (AcceleratorHandler)display.getData("miratra.acceleratorHandler");
        if (result == null) {
            result = new AcceleratorHandler();
            display.setData("miratra.acceleratorHandler", result);
            display.addFilter(SWT.KeyDown, result);
        }

        return result;
    }
}
