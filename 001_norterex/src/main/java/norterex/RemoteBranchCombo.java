/*
 * Wraps a labelled combo, either editable or fixed, that lists local branches by short name and
 * maps the chosen text back to a ref. populate fills both the name-to-ref map and the combo items.
 * getSelectedRef resolves the current text against that map, so its result depends on the last
 * populate call.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteBranchCombo {
	private static final Logger2 log = Log.getLogger("norterex.remoteBranchCombo");

	/**
	 * Maps short branch names (without refs/heads/) to the refs they came from.
	 */
	private final Map refsByName;
	private final LabelledField combo;

	public RemoteBranchCombo(@NotNull String label, @NotNull Composite parent, boolean editable) {
		refsByName = new HashMap();
		combo = editable ? new EditableComboField(label, parent) : new ComboField(label, parent);
	}

	@Nullable
	public CommitRef3 getSelectedRef() {
		String selected;
		// Only the two combo kinds created in the constructor are handled; any other type raises
		// BugException.
		if (combo instanceof ComboField) {
			selected = ((ComboField)combo).getText();
		}
		else {
			if (!(combo instanceof EditableComboField)) {
				throw new BugException();
			}
			selected = ((EditableComboField)combo).getText();
		}
		if (selected == null) {
			return null;
		}
		else {
			// A listed name returns its populated ref; any other text is turned into a new ref.
			CommitRef3 existingRef = (CommitRef3)refsByName.get(selected);
			if (existingRef != null) {
				return existingRef;
			}
			else {
				String newRefName;
				// For example, typed text feature/x becomes refs/heads/feature/x, while
				// refs/tags/v1 is kept as is.
				if (selected.startsWith("refs/")) {
					newRefName = selected;
				}
				else {
					newRefName = "refs/heads/" + selected;
				}
				// A name that fails validation yields null rather than an exception.
				if (!CommitRef3.isValidName(newRefName)) {
					return null;
				}

				return CommitRef3.fromName(newRefName);
			}
		}
	}

	public LabelledField getCombo() {
		return combo;
	}

	public void setListener(@NotNull MnemonicAssigner listener) {
		combo.layoutIn(listener);
	}

	public void populate(@NotNull Collection localAndRemoteRefs, @Nullable CommitRef3 defaultRef) {
		refsByName.clear();
		List branchNames = new ArrayList();
		String selectedBranch = null;
		Iterator iterator = localAndRemoteRefs.iterator();

		// The outer loop body runs once and returns at its end.
		while(true) {
			String fullName;
			String branchName;
			while(iterator.hasNext()) {
				CommitRef3 ref = (CommitRef3)iterator.next();
				fullName = ref.getFullName();
				// Only branch-like refs under refs/heads/ are listed, keyed by the rest of the
				// name, e.g. refs/heads/main becomes main; every other ref is logged and skipped.
				if (ref.isBranchLike() && fullName.startsWith("refs/heads/")) {
					branchName = fullName.substring("refs/heads/".length());
					// Two refs with the same short name would fail this assertion.
					Assertions.assertTrue(refsByName.put(branchName, ref) == null);
					branchNames.add(branchName);
					if (defaultRef != null && fullName.equals(defaultRef.getFullName())) {
						selectedBranch = branchName;
					}
				}
				else {
					log.warn("Ignoring non-branch ref " + fullName);
				}
			}

			// without a matching default ref, preselect the first well-known branch that exists
			if (selectedBranch == null) {
				iterator = BranchDefaults.defaultBranches.iterator();

				while(iterator.hasNext()) {
					branchName = (String)iterator.next();
					if (branchNames.contains(branchName)) {
						selectedBranch = branchName;
						break;
					}
				}
			}

			// The names are sorted only after the default lookup; the selection is kept by name,
			// so sorting does not change it.
			branchNames.sort(Comparators.NATURAL_ORDER);
			if (combo instanceof ComboField) {
				((ComboField)combo).setItems(branchNames);
				if (selectedBranch != null) {
					((ComboField)combo).setText(selectedBranch);
				}
			}
			else {
				if (!(combo instanceof EditableComboField)) {
					throw new BugException();
				}
				((EditableComboField)combo).setHistory(branchNames, selectedBranch);
			}

			return;
		}
	}

	public void sizeToContent() {
		Sizes.fitToContent(combo.getControl());
	}

	public boolean isReady() {
		return combo.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		combo.setEnabled(enabled);
	}

	/**
	 * Counts only the branches accepted by the last populate call, not the refs it skipped.
	 */
	public int getBranchCount() {
		return refsByName.size();
	}
}
