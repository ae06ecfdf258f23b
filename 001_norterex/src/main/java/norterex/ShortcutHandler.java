package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the binding of one action in a {@link ShortcutDispatcher} in step with the action's key
 * stroke, until it is disposed.
 */
final class ShortcutHandler implements PropertyListener
{
                private final ShortcutDispatcher dispatcher;
                private final Action action;
                /**
                 * The key stroke that was last bound; removeBinding must get this one, not the
                 * action's current one. Null until install.
                 */
                @Nullable private ControlLayout keyStroke;

                ShortcutHandler(@NotNull ShortcutDispatcher dispatcher, @NotNull Action action)
                {
                                this.dispatcher = dispatcher;
                                this.action = action;
                }

                Action getAction()
                {
                                return this.action;
                }

                /**
                 * Binds first, then listens; dispose undoes both, so every install needs a
                 * dispose.
                 */
                void install()
                {
                                this.keyStroke = this.action.getKeyStroke();
                                this.dispatcher.addBinding(this.action, this.keyStroke);
                                this.action.addPropertyListener(this);
                }

                @Override
                public void propertyChanged(@NotNull String name)
                {
                                // Only a key stroke change affects the binding.
                                if (!name.equals("Keystroke"))
                                {
                                                return;
                                }
                                // The old key stroke is unbound before the new one is bound.
                                this.dispatcher.removeBinding(this.action, this.keyStroke);
                                // Stored so the next change or dispose unbinds the stroke that is
                                // actually bound.
                                this.keyStroke = this.action.getKeyStroke();
                                this.dispatcher.addBinding(this.action, this.keyStroke);
                }

                /**
                 * Stops listening before unbinding, so no later change can bind the key again.
                 */
                void dispose()
                {
                                this.action.removePropertyListener(this);
                                this.dispatcher.removeBinding(this.action, this.keyStroke);
                }
}
