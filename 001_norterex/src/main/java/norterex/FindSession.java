/*
 * Keeps a search alive across dialog uses for whatever text view the supplier currently returns.
 * startWith opens a find/replace dialog; when the handler passed to show runs, the dialog's cached
 * search is copied into this session's cache. The SessionAction objects made here step that search
 * through the view, or reopen the dialog when nothing is cached.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindSession {
	@NotNull final ObjectHolder cache = new ObjectHolder();

	@NotNull private final Supplier targetSupplier;
	private final SearchSettingsHolder settings;
	private final ShellScope context;
	/**
	 * Set while applyAction is stepping, so a nested call during the step returns without
	 * searching.
	 */
	private boolean replacing;

	private Action createAction(boolean backward) {
		return new SessionAction(this, backward);
	}

	final void applyAction(boolean backward, SearchBase search) {
		if (this.replacing) {
			return;
		}

		TextView target = this.getTarget();
		if (target == null) {
			return;
		}

		this.replacing = true;

		// The finally block resets the flag even if the search throws.
		try {
			if (backward) {
				search.selectPrevious(target);
			}
			else {
				search.selectNext(target);
			}
		}
		finally {
			this.replacing = false;
		}
	}

	public void start() {
		TextView target = getTarget();
		if (target == null) {
			return;
		}

		startWith(target);
	}

	public void startWith(TextView target) {
		FindReplaceDialog dialog = new FindReplaceDialog(false, target, this.settings, this.context);
		dialog.show((OptionHandler) result -> {
			SearchBase search = dialog.getLogger();
			// A null search leaves the previously cached one in place.
			if (search == null) {
				return;
			}

			this.cache.swapValue(search);
		});
	}

	@NotNull
	public Action findAction() {
		return this.createAction(true);
	}

	@NotNull
	public Action replaceAction() {
		return this.createAction(false);
	}

	@Nullable
	final TextView getTarget() {
		return (TextView) this.targetSupplier.get();
	}

	public FindSession(@NotNull Supplier targetSupplier, @NotNull SearchSettingsHolder settings, @NotNull ShellScope context) {
		this.targetSupplier = targetSupplier;
		this.settings = settings;
		this.context = context;
	}
}
