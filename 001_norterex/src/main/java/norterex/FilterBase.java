package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to one context, like a selection: it is enabled while {@link #accepts} accepts
 * the context, is checked again on each change of the context, and runs {@link #execute(Object)}
 * on it.
 */
public abstract class FilterBase<C> extends Action implements ContextListener {
	@NotNull
	private final C context;
	/**
	 * Set only by dispose and never cleared. The enabled state, contextChanged and execute all
	 * check it, so a disposed action stays disabled for good.
	 */
	private boolean disposed;

	protected FilterBase(@NotNull C context) {
		this.context = context;
		// Contexts that are models tell about their changes, and end this action with them.
		if (context instanceof ListModelBase model) {
			model.addListener(this);
			model.addDisposeListener(this::dispose);
		}
	}

	/**
	 * Whether the action can run on the context.
	 */
	protected abstract boolean accepts(@NotNull C context);

	protected abstract void execute(@NotNull C context);

	/**
	 * Whether the action is offered for the context at all; see {@link Action#isAvailable()}.
	 */
	protected boolean isAvailable(@NotNull C context) {
		return true;
	}

	/**
	 * The priority for the context; see {@link Action#getPriority()}.
	 */
	protected int getPriority(@NotNull C context) {
		return 0;
	}

	/**
	 * Brings the enabled state in line with the context; subclasses call it at the end of their
	 * constructor, once their own fields are set.
	 */
	protected final void init() {
		refreshState();
	}

	/**
	 * Same as {@link #init()}.
	 */
	protected final void initialize() {
		init();
	}

	@NotNull
	public final C getContext() {
		return context;
	}

	/**
	 * False once the action was disposed and no longer follows its context.
	 */
	protected final boolean hasContext() {
		return !disposed;
	}

	@Override
	public void contextChanged() {
		if (!disposed) {
			refreshState();
		}
	}

	@Override
	protected boolean isEnabled() {
		return !disposed && accepts(context);
	}

	@Override
	protected boolean isAvailable() {
		return super.isAvailable() && isAvailable(context);
	}

	@Override
	public int getPriority() {
		return getPriority(context);
	}

	@Override
	protected final void execute() {
		// The state is checked again at run time, since the context may have changed after the
		// enabled state was last refreshed.
		if (isEnabled()) {
			execute(context);
		}
	}

	/**
	 * Stops following the context; the action stays disabled from now on.
	 */
	public void dispose() {
		// Both a direct call and the model's dispose listener can reach this, so the second call
		// returns without touching the model.
		if (disposed) {
			return;
		}
		disposed = true;
		if (context instanceof ListModelBase model) {
			model.removeListener(this);
		}
	}
}
