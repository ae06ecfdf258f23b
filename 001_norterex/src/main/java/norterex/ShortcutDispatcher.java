/*
 * Keeps, per SWT control, a table from key strokes to actions and turns that control's key events
 * into action runs. A dispatcher is created lazily by keyListenerOf, stored in the control's data
 * and registered for KeyDown, Traverse and Dispose, so the static entry points reach the same
 * instance for a control. Bindings go into a map keyed by modifiers ORed with the key code; on
 * KeyDown, dispatch builds the same key from the event and runs the enabled action of highest
 * priority. ShortcutHandler objects attached through addShortcutHandler are held until detached or
 * until the control's Dispose event disposes them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores key bindings for each control and dispatches events into commands.
 */
public final class ShortcutDispatcher implements Listener {

                /**
                 * Logs each shortcut that dispatch runs, as its formatted stroke.
                 */
                private static final Logger2 log = Log.getLogger("ui.keyboard");

                /**
                 * Assigns the given key stroke to the given action {@code ji} and attaches the
                 * event handler for the action to the control.
                 * 
                 * @param ji
                 *                        The action that will be triggered.
                 * @param gd
                 *                        The shortcut that activates the action.
                 * @param control
                 *                        The control that activates the shortcut.
                 */
                public static void assignShortcut(@NotNull Action ji, @Nullable ControlLayout gd, @NotNull Control control)
                {
                                // The action's stroke is set before the handler is attached, so
                                // the handler is created for an action that already carries the
                                // new stroke.
                                ji.setKeyStroke(gd);
                                ShortcutDispatcher.addShortcutHandler(ji, control);
                }

                /**
                 * Adds an event handler for this action. The handler gets disposed when the
                 * control gets disposed.
                 *  
                 * @param action
                 *                        An action with an associated key stroke.
                 * @param control
                 *                        The target control that activates the action.
                 */
                public static void addShortcutHandler(@NotNull Action action, @NotNull Control control)
                {
                                // Each call creates and installs a new ShortcutHandler; calling it
                                // twice for the same action leaves two handlers, both removed
                                // later by removeShortcutHandler since it matches by identity.
                                ShortcutDispatcher.keyListenerOf(control).attachHandler(action);
                }

                /**
                 * Removes the event handlers that addShortcutHandler attached for this action.
                 */
                public static void removeShortcutHandler(@NotNull Action action, @NotNull Control control)
                {
                                // Disposes every handler on this control whose action is the same
                                // object as the argument; if none match, nothing happens, and the
                                // dispatcher itself stays attached to the control.
                                ShortcutDispatcher.keyListenerOf(control).detachHandler(action);
                }

                /**
                 * Binds the given action to the given key stroke on the given control.
                 */
                public static void register(@NotNull Action ji, @NotNull ControlLayout gd, @NotNull Control target)
                {
                                // Unlike assignShortcut, this puts the stroke straight into the
                                // binding table without creating a ShortcutHandler; the Dispose
                                // branch does not touch the table, so only removeBinding takes it
                                // out.
                                ShortcutDispatcher.keyListenerOf(target).addBinding(ji, gd);
                }

                /**
                 * Maps a stroke key (modifiers ORed with key code, see bindingKey) to the actions
                 * bound to it. A single action is held in an immutable singleton list, addBinding
                 * swaps in an ArrayList when a second one arrives, and no key is left mapped to an
                 * empty list.
                 */
                private final Map listenersByKey = new HashMap();
    
                /**
                 * ShortcutHandler objects created by attachHandler; the Dispose branch of
                 * handleEvent disposes and clears them.
                 */
                private final List activeHandlers = new ArrayList(2);

                /**
                 * Registers the given item as an binding listener for the specified key binding.
                 * 
                 * @param ji
                 *                        The item to register
                 * @param gd
                 *                        The key binding to bind on
                 */
                void addBinding(@NotNull Action ji, @Nullable ControlLayout gd)
                {
                                // A null stroke means the action has no shortcut, so nothing is
                                // stored.
                                if (gd == null)
                                {
                                                return;
                                }
                                Integer bindingKey = ShortcutDispatcher.bindingKey(gd);
                                List listeners = (List) this.listenersByKey.get(bindingKey);
                                if (listeners == null)
                                {
                                                listeners = Collections.singletonList(ji);
                                                this.listenersByKey.put(bindingKey, listeners);
                                } else
                                {
                                                // A size-one list may be the immutable singleton,
                                                // which would throw on add, so it is copied into an
                                                // ArrayList first. Example: binding A then B to
                                                // Ctrl+S stores [A], then copies it into an
                                                // ArrayList and adds B, giving [A, B]. A size-one
                                                // ArrayList left by removeBinding is simply copied
                                                // again.
                                                if (listeners.size() == 1)
                                                {
                                                                listeners = new ArrayList(listeners);
                                                                this.listenersByKey.put(bindingKey, listeners);
                                                }
                                                listeners.add(ji);
                                }
                }

                private static @NotNull Integer bindingKey(@NotNull ControlLayout gd)
                {
                                // Must produce the same value as the key built in dispatch,
                                // otherwise a bound stroke is never found when pressed.
                                Integer bindingKey = gd.getModifiers() | gd.getKeyCode();
                                return bindingKey;
                }

                /**
                 * Unregisters the given item as an action listener for the
                 * specified key binding
                 * 
                 * @param ji
                 *                        The item to unregister
                 * @param gd
                 *                        The key binding to bind on
                 */
                final void removeBinding(@NotNull Action ji, @Nullable ControlLayout gd)
                {
                                if (gd == null)
                                {
                                                return;
                                }
                                Integer bindingKey = ShortcutDispatcher.bindingKey(gd);
                                List listeners = (List) this.listenersByKey.get(bindingKey);
                                // The stroke must have been bound before; requireNotNull checks
                                // this.
                                Assertions.requireNotNull(listeners);
                                // With one action left the whole entry is dropped, keeping the
                                // rule that no key maps to an empty list; that action must be the
                                // one being removed.
                                if (listeners.size() == 1)
                                {
                                                Assertions.assertTrue(listeners.contains(ji));
                                                this.listenersByKey.remove(bindingKey);
                                } else
                                {
                                                // With several actions, the given one must be
                                                // present, and the list then still holds at least
                                                // one.
                                                Assertions.assertTrue(listeners.remove(ji));
                                                Assertions.assertTrue(listeners.size() > 0);
                                }
                }

                /**
                 * Private so that instances come only from keyListenerOf, which registers each one
                 * on its control.
                 */
                private ShortcutDispatcher()
                {
                }

                @Override
                public void handleEvent(Event e)
                {
                                if (e.type == SWT.KeyDown)
                                {
                                                // An earlier listener already consumed this key, so
                                                // it is not dispatched again.
                                                if (!e.doit)
                                                {
                                                                return;
                                                }
                                                // key code without modifier bits
                                                int nativeKeyCode = e.keyCode & 0x100ffff;
                                                // The key code is tried first; only if it is zero or
                                                // no enabled action claims it is the typed character
                                                // tried, with the same modifiers. Both lookups share
                                                // one table, so a binding stored by key code or by
                                                // character can match.
                                                if (nativeKeyCode != 0 && this.dispatch(nativeKeyCode, e))
                                                {
                                                                return;
                                                }
                                                char c = e.character;
                                                if (c != 0x00)
                                                {
                                                                this.dispatch(c, e);
                                                }
                                } else if (e.type == SWT.Traverse)
                                {
                                                if (e.detail == SWT.TRAVERSE_RETURN)
                                                {
                                                                // Return with any modifier held is left to normal
                                                                // traversal.
                                                                if ((e.stateMask & SWT.MODIFIER_MASK) != 0)
                                                                {
                                                                                return;
                                                                }
                                                                // The raw character is used as the key with no
                                                                // modifier bits, so only a binding for that
                                                                // character with zero modifiers is found.
                                                                if ((List) this.listenersByKey.get((int) e.character) == null)
                                                                {
                                                                                return;
                                                                }
                                                                // Setting doit to false on a Traverse event cancels
                                                                // the traversal in SWT, so Return reaches the
                                                                // control as a key event instead of, for example,
                                                                // activating the shell's default button.
                                                                e.doit = false;
                                                                WidgetFactory.handleEnterKey(e);
                                                } else if (e.widget instanceof Shell && (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS))
                                                {
                                                                // On a shell, arrow traversal is explicitly allowed
                                                                // to proceed.
                                                                e.doit = true;
                                                }
                                } else if (e.type == SWT.Dispose)
                                {
                                                // Each handler attached through addShortcutHandler
                                                // is disposed with the control; the binding map
                                                // itself is left as is.
                                                for (ShortcutHandler handler : (List<ShortcutHandler>) this.activeHandlers)
                                                {
                                                                handler.dispose();
                                                }
                                                this.activeHandlers.clear();
                                }
                }

                private boolean dispatch(int keyCode, Event ev)
                {
                                // & binds tighter than |, so this is keyCode ORed with only the
                                // modifier bits of the state, the same shape as bindingKey.
                                // Example: Ctrl held with key 's' gives SWT.CTRL | 's'.
                                int modifierMask = keyCode | ev.stateMask & SWT.MODIFIER_MASK;
                                List listeners = (List) this.listenersByKey.get(modifierMask);
                                if (listeners == null)
                                {
                                                return false;
                                }
                                // the enabled listener with the highest priority wins
                                Action activeListener = null;
                                for (Action listener : (List<Action>) listeners)
                                {
                                                // Disabled actions are skipped, and an action
                                                // replaces the current pick only with a strictly
                                                // higher priority, so ties go to the one bound
                                                // first. Example: enabled priorities 1, 3, 3 pick
                                                // the first action with 3; if all are disabled
                                                // nothing runs and false is returned.
                                                if (!listener.isEnabled() || activeListener != null && listener.getPriority() <= activeListener.getPriority())
                                                {
                                                                continue;
                                                }
                                                activeListener = listener;
                                }
                                if (activeListener != null)
                                {
                                                String pressed = ControlLayout.format(ev.stateMask & SWT.MODIFIER_MASK, keyCode);
                                                log.info("Pressed shortcut " + pressed);
                                                activeListener.run();
                                                // Marks the event consumed, which makes handleEvent
                                                // skip the character pass and lets later listeners
                                                // that check doit skip it too.
                                                ev.doit = false;
                                                return true;
                                }
                                return false;
                }

                private void attachHandler(Action action)
                {
                                // The handler receives this dispatcher, so it works against this
                                // control's table; install runs before it is tracked for disposal.
                                ShortcutHandler handler = new ShortcutHandler(this, action);
                                handler.install();
                                this.activeHandlers.add(handler);
                }

                private void detachHandler(Action action)
                {
                                // Removal goes through the iterator so the list can shrink while
                                // it is walked; matching is by identity, so every handler for this
                                // action is removed.
                                for (Iterator it = this.activeHandlers.iterator(); it.hasNext();)
                                {
                                                ShortcutHandler handler = (ShortcutHandler) it.next();
                                                if (handler.getAction() == action)
                                                {
                                                                handler.dispose();
                                                                it.remove();
                                                }
                                }
                }

                private static @NotNull ShortcutDispatcher keyListenerOf(@NotNull Control control)
                {
                                // The dispatcher is kept in the control's data under a fixed key,
                                // giving one shared instance per control across all calls.
                                ShortcutDispatcher ks = (ShortcutDispatcher) control.getData("miratra.keyListener");
                                if (ks == null)
                                {
                                                ks = new ShortcutDispatcher();
                                                control.setData("miratra.keyListener", ks);
                                                // Registered for the three event types handleEvent
                                                // branches on; the Dispose registration is what
                                                // releases the attached handlers.
                                                control.addListener(SWT.KeyDown, ks);
                                                control.addListener(SWT.Traverse, ks);
                                                control.addListener(SWT.Dispose, ks);
                                }
                                return ks;
                }
}
