/*
 * Holds compare preferences stored under the "compareSettings" child of a preferences node. create
 * pairs an existing holder with a new one built on a newly created section, and attach copies the
 * linked holder's settings into this one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CompareSettingsHolder implements Linkable, GroupSettings {
	private final ComparePreferences settings;

	@NotNull
	public static LinkPair create(@NotNull CompareSettingsHolder other) {
		// The given holder comes first in the pair and the new holder second.
		return new LinkPair(other, new CompareSettingsHolder());
	}

	private CompareSettingsHolder() {
		this(SettingsSection.create());
	}

	public CompareSettingsHolder(@NotNull PrefsNode rootNode) {
		settings = new ComparePreferences(rootNode.getOrAddChild("compareSettings"));
	}

	public void assignSettings(@NotNull CompareSettingsHolder other) {
		settings.copyFrom(other.settings);
	}

	@Override
	public void register(@NotNull DiffDocument document) {
		settings.register(document);
	}

	@NotNull
	public ComparePreferences getSettings() {
		return settings;
	}

	@Override
	public void attach(@NotNull Linkable other) {
		// Throws ClassCastException if the linked object is not a CompareSettingsHolder.
		assignSettings((CompareSettingsHolder)other);
	}
}
