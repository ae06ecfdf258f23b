/*
 * Lets the user choose how a branch is pushed for Gerrit review: as a published change under
 * refs/for/ or as a draft under refs/drafts/, with an optional topic, and then pick the target
 * ref. createMainControl builds the radio pair, the topic field and the target combo, and restores
 * the last choices from Preferences. It fills the combo through updateTargets, which runs again
 * whenever the draft choice or the topic changes. On confirmation prepareAndShow turns the combo
 * text into a forced RefSpec and saves the choices back, and getResult hands that spec out.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.Icons;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class GerritPushDialog extends ConfigurableDialog {

	private static final BooleanProperty topicPrefixSkipProp = new GerritSkipTopicPrefixProp();

	private final CommitRef3 branch;
	@NotNull
	private final CommitRef3 targetBranch;
	private final Preferences settings;

	private RadioPairField draftButton;
	private TextField topicField;
	private ComboField targetField;

	private RefSpec result;
	/**
	 * True when the target text starts with the default branch's refs/for/ or refs/drafts/ ref;
	 * while true, updateTargets overwrites the combo with the default-branch entry, and the value
	 * is stored in Preferences for the next dialog.
	 */
	private boolean preferDefault;

	public GerritPushDialog(
			@NotNull CommitRef3 branch,
			@NotNull CommitRef3 defaultBranch,
			@NotNull Remote remote,
			@NotNull Preferences settings,
			@NotNull ShellScope shellEnv) {
		super(268437600,
				"sgGerritPush",
				"Push branch to Gerrit at '" + remote.getRemoteName() + "'",
				"Select whether to push as published change ('refs/for/') or as draft ('refs/drafts') and enter an optional topic.",
				Icons.getPushImage(),
				shellEnv);

		this.branch = branch;
		this.targetBranch = defaultBranch;
		this.settings = settings;

		setTitle("Push to Gerrit");

		preferDefault = settings.getBoolean("gerrit.push.preferDefault", false);
	}

	@Override
	protected void prepareAndShow() throws ValidationException {
		final String targetName = this.targetField.getTextOrEmpty();
		this.result = RefSpec.forced(targetName);

		settings.putBoolean("gerrit.push.asDraft", draftButton.getSelectedButton());
		settings.putString("gerrit.push.topic", topicField.getText());
		// Saves whether the chosen target had the default-branch form, so the next dialog starts
		// by preselecting that form again.
		settings.putBoolean("gerrit.push.preferDefault", hasRefsPrefix(targetName));

		super.prepareAndShow();
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		final Composite composite = WidgetFactory.createPanel(parent);

		draftButton = new RadioPairField("Push as", "Published Change", "Draft", false, composite);
		topicField = new TextField("Topic", false, composite);
		targetField = new ComboField("Target", composite);

		// Typed or picked target text updates preferDefault, so later draft or topic changes
		// either keep forcing the default-branch entry or stop doing so.
		targetField.addChangeListener((event) -> preferDefault = hasRefsPrefix(targetField.getTextOrEmpty()));

		final ControlRow row = ControlRow.create(composite);
		row.add(draftButton);
		row.newRow();
		row.add(topicField);
		row.newRow();
		row.add(targetField);

		draftButton.addChangeListener((event) -> updateTargets());

		draftButton.setValue(settings.getBoolean("gerrit.push.asDraft", false));
		topicField.setText(settings.getString("gerrit.push.topic", null));
		topicField.addChangeListener((event) -> updateTargets());
		topicField.focus();

		updateTargets();

		return composite;
	}

	public RefSpec getResult() {
		return result;
	}

	private void updateTargets() {
		final String branchName = branch.getNameWithoutRemote();
		final String topicText = StringUtils.emptyToNull(topicField.getText());
		// The branch entry appends the topic as a path segment with spaces turned into
		// underscores, e.g. branch "feature" with topic "my fix" gives "refs/for/feature/my_fix".
		final String topic = topicText != null ? "/" + topicText.replace(' ', '_') : "";
		final boolean draft = draftButton.getSelectedButton();

		final List values = new ArrayList();

		final String value = buildRef(branchName, topic, draft);
		values.add(value);

		// The default-branch entry appends the raw topic after '%', with "topic=" unless the skip
		// property is set, e.g. "refs/for/master%topic=my fix" or "refs/for/master%my fix".
		final String target = buildRef(targetBranch.getNameWithoutRemote(),
				topicText != null ? "%" + (topicPrefixSkipProp.getValueSynchronized() ? "" : "topic=") + topicText : "",
				draft);
		if (!Objects.equals(target, value)) {
			values.add(target);
		}

		targetField.setItems(values);
		// The combo is enabled only with two distinct entries; with no topic and a branch named
		// like the default branch, both entries are equal and only one is listed.
		targetField.setEnabledFlag(values.size() >= 2);

		if (preferDefault) {
			targetField.setText(target);
		}
	}

	private boolean hasRefsPrefix(@NotNull String name) {
		final String base = targetBranch.getNameWithoutRemote();
		// Both prefixes are checked whatever the draft choice, so base "master" matches
		// "refs/for/master%topic=x" as well as "refs/drafts/master".
		return name.startsWith(buildRef(base, "", false)) ||
				name.startsWith(buildRef(base, "", true));
	}

	@NotNull
	private static String buildRef(String branchName, String topic, boolean draft) {
		final String refs = draft ? "refs/drafts/" : "refs/for/";
		final String value = refs + branchName + topic;
		return value;
	}
}
