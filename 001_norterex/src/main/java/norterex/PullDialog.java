/*
 * Dialog for pulling one repository: the user picks a remote or fetching from all remotes, chooses
 * merge or rebase, tag updating and remembering, and the result goes to a consumer as PullOptions.
 * show builds the dialog and attaches a PullDialogCallback that reads pullOptions, which startPull
 * fills from the widgets. Widgets are created in createMainControl and populate, after which
 * buildContent runs updateControls. updateControls enables Pull, preselects merge or rebase and
 * picks the default button, depending on whether the current upstream belongs to the selected
 * remote. Changes to the fetch-all checkbox and the remote combo come back through editorChanged;
 * chooseFetchOrPull instead opens a PullOrFetchDialog for several repositories.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullDialog extends StandardDialog implements EditorListener
{

  /**
   * Static finals are read once when the class is initialized, so later changes to these
   * properties are not seen by dialogs opened afterwards in the same run.
   */
  private static final boolean defaultToRebase = new PullDefaultRebaseOption().getValueSynchronized();
  private static final boolean defaultToRememberDefault = new PullDefaultRememberOption().getValueSynchronized();
  private static final boolean defaultToFetchOnly = new PullDefaultFetchOnlyOption().getValueSynchronized();

  private final Preferences settings;
  private final RepositoryInfo repository;
  /**
   * RemoteRefs to choose from; the constructor requires at least one, and more than one switches
   * to the checkbox-plus-combo layout.
   */
  private final List remotes;
  private final GitConfig repositorySettings;
  private final Action pullAction;
  private final Action fetchAction;
  private Button pullButton;
  private Button fetchButton;
  /**
   * fetchAllCheckbox and remoteCombo exist only when there is more than one remote and stay null
   * otherwise; the null checks throughout tell the two layouts apart.
   */
  private CheckBoxField fetchAllCheckbox;
  private ChoiceField remoteCombo;
  private RadioField rebaseOption;
  private RadioField mergeOption;
  private CheckBoxField updateTagsCheckbox;
  private CheckBoxField rememberDefaultCheckbox;
  private Label notTrackingLabel;

  /**
   * Null until startPull runs; PullDialogCallback hands it to the consumer.
   */
  PullOptions pullOptions;

  /**
   * Requires more than one repository. allSelected is true only when each PullTarget has a
   * selected remote; for example, three targets where one has none give false.
   */
  public static void chooseFetchOrPull(@NotNull Map map, @NotNull ShellScope shellScope, @NotNull Preferences settings, Consumer consumer)
  {
    Assertions.assertTrue(map.size() > 1);
    boolean allSelected = true;
    final Iterator iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
      final PullTarget target = (PullTarget) ((Map.Entry) iterator.next()).getValue();
      // A single target without a picked remote decides the result, so the loop stops there.
      if (target.getSelectedRemote() == null) {
        allSelected = false;
        break;
      }
    }
    new PullOrFetchDialog("sgPullOrJustFetch", PullStrings.getPullActionName(), "Do you want to pull or just fetch " + map.size() + " repositories?",
            getBehaviorHint(), "Pull", "Fetch", true, false, shellScope, allSelected, settings, map, consumer).show(OptionHandler.NO_OP);
  }

  /**
   * The callback passes pullOptions on to the consumer, so the consumer sees whatever startPull
   * stored.
   */
  public static void show(@NotNull RepositoryInfo repository, @NotNull List list, @NotNull GitConfig settings, @NotNull Preferences preferences, ShellScope shellScope, Consumer consumer)
  {
    final PullDialog self = new PullDialog(repository, list, settings, preferences, shellScope);
    self.show(new PullDialogCallback(consumer, self));
  }

  private PullDialog(@NotNull RepositoryInfo repository, @NotNull List remotes, @NotNull GitConfig repositorySettings, @NotNull Preferences settings, @NotNull ShellScope shellScope)
  {
    // The help text mentions choosing a remote only when there are several; see buildHelpText.
    super(268437600, "sgPull", "Pull commits from a remote repository", buildHelpText(remotes.size()),
            com.miratra.norterex.Icons.getPullImage(), shellScope);

    Assertions.assertTrue(remotes.size() > 0);

    this.updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);
    this.repository = repository;
    this.remotes = remotes;
    this.settings = settings;
    this.repositorySettings = repositorySettings;
    this.setTitle(PullStrings.getPullActionName());
    // The action returned by getLogger is used as the Pull action and relabelled, while Fetch Only
    // is a separate FetchOnlyAction bound to this dialog.
    this.pullAction = this.getLogger();
    this.pullAction.setText("Pull");
    this.fetchAction = new FetchOnlyAction(this);
    this.fetchAction.setText("Fetch Only");
    this.fetchAction.refreshState();
  }

  /**
   * Toggling fetch all enables or disables the combo, and picking a remote rechecks tracking
   * through updateControls. Radio changes need no work here, and any other editor fails the
   * assertion.
   */
  @Override
  public void editorChanged(@NotNull Editor editor)
  {
    if (this.fetchAllCheckbox != null && editor == this.fetchAllCheckbox) {
      this.syncFetchAllState();
    } else if (this.remoteCombo != null && editor == this.remoteCombo.getModel()) {
      this.updateControls();
    } else {
      Assertions.assertTrue(editor == this.rebaseOption || editor == this.mergeOption);
    }

  }

  /**
   * With several remotes, it shows a fetch-all checkbox seeded from git.pull.fetchAll (default
   * true) and a combo preselected for the head. With one remote, it shows a read-only field with
   * that remote's label. A collapsible More Options panel follows, holding the controls from
   * createOptionsPanel.
   */
  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent)
  {
    final Composite panel = WidgetFactory.createPanel(parent);
    LabelledField fetchFromField = null;
    if (this.remotes.size() > 1) {
      this.fetchAllCheckbox = new CheckBoxField("Fetch from all remotes", panel);
      this.fetchAllCheckbox.setChecked(isFetchAllEnabled(this.settings));
      this.remoteCombo = RemoteRefUtil.createTree(PullStrings.getFetchFromLabel(), panel);
      RemoteRefUtil.selectHead(this.remoteCombo, this.repository.getHead(), this.repository, this.remotes);
      fetchFromField = this.remoteCombo.getModel();
      // Sets the combo's initial enabled state from the stored checkbox value before this dialog
      // starts listening to either control.
      this.syncFetchAllState();
      this.fetchAllCheckbox.bind(this);
      this.remoteCombo.addListener(this);
    } else {
      fetchFromField = ReadOnlyTextField.create(PullStrings.getFetchFromLabel(), ((RemoteRefs) this.remotes.getFirst()).getLabel(), panel);
    }

    final ToggledPanel optionsPanel = new ToggledPanel("More Options", panel, this);
    final Composite optionsComposite = this.createOptionsPanel(panel);
    optionsPanel.setControl(optionsComposite);

    // Mnemonics are assigned here, not earlier, because the radio and checkbox fields only exist
    // after createOptionsPanel.
    if (this.fetchAllCheckbox != null) {
      this.fetchAllCheckbox.bind(this.uiTracker);
    }
    if (this.remoteCombo != null) {
      this.remoteCombo.addTo(this.uiTracker);
    }
    optionsPanel.addTo(this.uiTracker);
    this.rebaseOption.bind(this.uiTracker);
    this.mergeOption.bind(this.uiTracker);
    this.updateTagsCheckbox.bind(this.uiTracker);
    this.rememberDefaultCheckbox.bind(this.uiTracker);
    final GridBuilder builder = GridBuilder.create(panel, true);
    if (this.fetchAllCheckbox != null) {
      builder.startRow();
    }
    final int top = builder.measureHeight();

    /*
      fetchAllCheckbox (optional) -spans-
      fetchFromField
      -gap-
      optionsPanel -spans-
      optionsComposite -spans-
     */
    builder.startColumns();
    builder.startGroup();
    if (this.fetchAllCheckbox != null) {
      builder.addControl(this.fetchAllCheckbox, builder.addDefaultColumn(), 0, 1, 4);
      builder.endRow();
    }
    builder.addRowControl(fetchFromField, builder.addDefaultColumn(), top);
    builder.endRowWithGap();
    // The toggle and the options composite span lastColumnIndex + 1 columns, which is every column
    // added so far, so they use the full width.
    builder.addControl(optionsPanel.getControl(), builder.addDefaultColumn(), 0, 1, builder.lastColumnIndex() + 1);
    builder.endRow();
    builder.addControl(optionsComposite, builder.addDefaultColumn(), 0, 1, builder.lastColumnIndex() + 1);
    return panel;
  }

  /**
   * Pull and Fetch Only are both affirmation buttons. The info label, which updateControls shows
   * or hides, explains why Pull is disabled.
   */
  @Override
  protected void populate(@NotNull ButtonPanel buttonPanel)
  {
    this.pullButton = buttonPanel.addButton(this.pullAction, ButtonKind.AFFIRMATION);
    this.fetchButton = buttonPanel.addButton(this.fetchAction, ButtonKind.AFFIRMATION);
    buttonPanel.addButton(this.getCancelAction(), ButtonKind.CANCEL);
    this.uiTracker.add(this.pullButton);
    this.uiTracker.add(this.fetchButton);
    this.notTrackingLabel = buttonPanel.addImageLabel(Icons.getInfoSmall());
    this.notTrackingLabel.setToolTipText("The current branch does not track a branch of the selected remote, so you can only fetch changes for other branches.");
  }

  @Override
  protected void buildContent(@NotNull Shell shell)
  {
    // updateControls needs pullButton and notTrackingLabel, which are created in populate, so it
    // must run after super.buildContent.
    super.buildContent(shell);
    this.updateControls();
    // Seeded after updateControls, which only enables this checkbox and never sets its state.
    this.rememberDefaultCheckbox.setChecked(defaultToRememberDefault);
  }

  /**
   * Focuses the button that updateControls set as default, so it relies on that having run.
   */
  @Override
  protected void setInitialFocus()
  {
    Assertions.requireNotNull(this.getDefaultButton()).setFocus();
  }

  /**
   * Confirms as a full pull by calling startPull(true).
   */
  @Override
  protected void hasChildShells()
  {
    this.startPull(true);
  }

  /**
   * Gathers widget state into pullOptions, then lets the base hasChildShells finish. A null remote
   * means fetch all, and it is stored in git.pull.fetchAll only when that checkbox exists. The
   * fetch-versus-pull choice is saved in git.pull.defaultFetch only while Pull is enabled, because
   * otherwise fetching was the only choice.
   */
  void startPull(boolean pull)
  {
    RemoteRefs remote = this.getSelectedRemote();

    if (this.fetchAllCheckbox != null) {
      this.settings.putBoolean("git.pull.fetchAll", remote == null);
    }

    // Maps the repository to the chosen Remote, or to null for fetching from all remotes;
    // singletonMap accepts a null value.
    Map repositoryMap = Collections.singletonMap(this.repository, remote != null ? remote.getRemote() : null);
    Boolean regardFetchAll = this.rebaseOption.isChecked();
    boolean updateTagsSelected = this.updateTagsCheckbox.isChecked();
    boolean rememberDefaultSelected = this.rememberDefaultCheckbox.isChecked();

    pullOptions = new PullOptions(repositoryMap, pull, regardFetchAll, updateTagsSelected, rememberDefaultSelected);
    if (this.pullButton.isEnabled()) {
      this.settings.putBoolean("git.pull.defaultFetch", !pull);
    }
    super.hasChildShells();
  }

  /**
   * Merge and rebase share one ButtonGroup, so at most one is selected, and both report to
   * editorChanged. Layout: the two radios, a gap, the tag checkbox, a gap, then the remember
   * checkbox.
   */
  private Composite createOptionsPanel(Composite parent)
  {
    final Composite panel = WidgetFactory.createPanel(parent);
    final ButtonGroup group = new ButtonGroup();

    this.mergeOption = new RadioField(PullStrings.getMergeFetchedDescription(), group, panel);
    this.rebaseOption = new RadioField(PullStrings.getRebaseFetchedDescription(), group, panel);
    this.mergeOption.bind(this);
    this.rebaseOption.bind(this);

    this.updateTagsCheckbox = new CheckBoxField("Update existing and fetch new tags", panel);

    this.rememberDefaultCheckbox = new CheckBoxField("Remember as default for repository", panel);

    /*
      mergeOption
      rebaseOption
     */
    final GridBuilder builder = GridBuilder.create(panel);
    builder.startRow();
    builder.startGroup();
    builder.addControl(this.mergeOption, builder.addDefaultColumn(), 1);
    builder.endRow();
    builder.addControl(this.rebaseOption, builder.addDefaultColumn(), 1);
    builder.endRowWithGap();
    builder.addControl(this.updateTagsCheckbox, builder.addDefaultColumn(), 1);
    builder.endRowWithGap();
    builder.addControl(this.rememberDefaultCheckbox, builder.addDefaultColumn(), 1);
    return panel;
  }

  /**
   * Valid only in the multi-remote layout; the combo is disabled while fetch all is checked
   * because no single remote is used then.
   */
  private void syncFetchAllState()
  {
    Assertions.requireNotNull(this.fetchAllCheckbox);
    Assertions.requireNotNull(this.remoteCombo);
    this.remoteCombo.setEnabled(!this.fetchAllCheckbox.isChecked());
  }

  /**
   * If the selected remote contains the current upstream (or, for fetch all, any remote does),
   * Pull and the radios are enabled. Rebase is then preselected when pull.defaultToRebase is set
   * or the rebase mode for head and upstream is REBASE, and merge otherwise. If not, Pull and the
   * radios are disabled and the info label is shown. Either way, the tag checkbox follows the
   * repository's fetch-tags setting.
   */
  private void updateControls()
  {
    final RemoteRefs remote = this.getSelectedRemote();
    if (this.hasTrackedRemote(this.repository, remote)) {
      this.notTrackingLabel.setVisible(false);
      this.pullAction.setEnabled(true);
      RadioField.selectExclusive(true, this.rebaseOption, this.mergeOption);
      this.updateTagsCheckbox.setEnabled(true);
      if (defaultToRebase || needsPull(this.repositorySettings, this.repository)) {
        this.rebaseOption.notifyGroup();
      } else {
        this.mergeOption.notifyGroup();
      }

      this.updateTagsCheckbox.setChecked(isDefaultToRebase(this.repositorySettings));
      this.rememberDefaultCheckbox.setEnabled(true);
    } else {
      this.notTrackingLabel.setVisible(true);
      this.pullAction.setEnabled(false);
      RadioField.selectExclusive(false, this.rebaseOption, this.mergeOption);
      this.updateTagsCheckbox.setEnabled(true);
      this.updateTagsCheckbox.setChecked(isDefaultToRebase(this.repositorySettings));
      this.rememberDefaultCheckbox.setEnabled(true);
    }

    // Fetch Only becomes the default when the Pull button is not enabled, when
    // pull.defaultToFetchOnly is set, or when git.pull.defaultFetch holds true from an earlier
    // fetch-only; otherwise Pull is the default.
    final boolean defaultToFetch = !this.pullButton.isEnabled() || defaultToFetchOnly || PreferenceUtils.getBoolean("git.pull.defaultFetch", false, this.settings);
    this.setDefaultButton(defaultToFetch ? this.fetchButton : this.pullButton);
  }

  /**
   * Returns the only remote in the single-remote layout, null while fetch all is checked, and the
   * combo selection otherwise.
   */
  @Nullable
  private RemoteRefs getSelectedRemote()
  {
    RemoteRefs ret;
    if (this.remoteCombo == null) {
      Assertions.assertTrue(this.remotes.size() == 1);
      ret = (RemoteRefs) this.remotes.getFirst();
    } else {
      Assertions.requireNotNull(this.fetchAllCheckbox);
      if (this.fetchAllCheckbox.isChecked()) {
        ret = null;
      } else {
        ret = (RemoteRefs) this.remoteCombo.getSelectedItem();
      }
    }

    return ret;
  }

  /**
   * For a given remote, it checks that the remote's refs contain the upstream. For null (fetch
   * all), it returns true at the first listed remote that does. Without an upstream the answer is
   * false.
   */
  private boolean hasTrackedRemote(@NotNull RepositoryInfo repository, @Nullable RemoteRefs remote)
  {
    final CommitRef3 upstream = repository.getUpstream();
    boolean ret;
    if (remote != null) {
      ret = tracksBranch(remote, upstream);
    } else {
      final Iterator iterator = this.remotes.iterator();
      while (iterator.hasNext()) {
        final RemoteRefs cRemote = (RemoteRefs) iterator.next();
        if (tracksBranch(cRemote, upstream)) {
          return true;
        }
      }

      ret = false;
    }

    return ret;
  }

  private static boolean isFetchAllEnabled(Preferences settings)
  {
    return settings.getBoolean("git.pull.fetchAll", true);
  }

  /**
   * A null upstream always yields false, whatever the refs contain.
   */
  private static boolean tracksBranch(RemoteRefs remote, CommitRef3 upstream)
  {
    boolean contains = remote.getRefs().contains(upstream);

    return upstream != null && contains;
  }

  /**
   * For example, 2 remotes put the select-remote sentence first, while 1 remote gives only the
   * sentence comparing Pull with Fetch Only.
   */
  private static String buildHelpText(int remoteNumber)
  {
    StringBuilder builder = new StringBuilder();
    if (remoteNumber > 1) {
      builder.append("Select the remote repository to pull. ");
    }
    builder.append("In contrast to Fetch Only, Pull will also incorporate the fetched changes (expand the options below to configure).");
    return builder.toString();
  }

  /**
   * True when the config's rebase mode for head and upstream is REBASE; used to preselect the
   * rebase radio.
   */
  private static boolean needsPull(GitConfig repositorySettings, @NotNull RepositoryInfo repository)
  {
    final IntegrationType rebaseMode = repositorySettings.getRebaseMode(repository.getHead(), repository.getUpstream());
    return rebaseMode == IntegrationType.REBASE;
  }

  /**
   * Returns the config's fetch-tags setting, which seeds the tag checkbox.
   */
  private static boolean isDefaultToRebase(GitConfig repositorySettings)
  {
    return repositorySettings.isFetchTags();

  }

  private static String getBehaviorHint()
  {
    return "You can change the Pull behavior in the Repository Settings.";
  }

}
