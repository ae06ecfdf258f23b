/*
 * Builds the update preferences page: radios for the update mode, a last-check label, an optional
 * preview-build checkbox, an optional in-place versus home-directory install choice, and a
 * checkbox for each notification channel. createControl creates and lays out the widgets, then
 * calls refresh to load the current UpdateSettings into them. save writes the widget state back to
 * the same settings. initialize must run after createControl, because it dereferences the radios
 * that createControl creates.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.SequencedCollection;
import java.util.SequencedMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdatePreferencesPage implements PageContent {
  private final UpdateSettings settings;
  /**
   * When false, the skip option is disabled and a saved NONE mode is shown as automatic download.
   */
  private final boolean checkOnStartup;
  /**
   * When true, all three mode radios are disabled and the last-check label gets a notice prefixed.
   */
  private final boolean updatesDisabledBySystem;
  /**
   * When false, no in-place section is built and both inPlaceRadio and lightweightRadio stay null.
   */
  private final boolean inPlaceAllowed;
  private final boolean showPreviewOption;
  private final ChannelSet channels;
  private RadioField autoRadio;
  private RadioField checkRadio;
  private RadioField skipRadio;
  private Label lastCheckLabel;
  private CheckBoxField previewCheckbox;
  /**
   * Insertion order follows channels.getChannels(), which fixes both the checkbox order and the
   * order of the saved channel list.
   */
  private final SequencedMap<Channel, CheckBoxField> notifyChecks;
  private RadioField inPlaceRadio;
  private RadioField lightweightRadio;

  public UpdatePreferencesPage(@NotNull UpdateSettings settings,
                               boolean checkOnStartup,
                               boolean updatesDisabledBySystem,
                               boolean inPlaceAllowed,
                               boolean showPreviewOption,
                               ChannelSet channels) {
    this.settings = settings;
    this.checkOnStartup = checkOnStartup;
    this.updatesDisabledBySystem = updatesDisabledBySystem;
    this.inPlaceAllowed = inPlaceAllowed;
    this.showPreviewOption = showPreviewOption;
    this.channels = channels;
    notifyChecks = new LinkedHashMap<>();
  }

  @Override
  public String getPageName() {
    return GitUser.getAuthorEmail() + " Updates";
  }

  @Override
  public @NotNull Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    ButtonGroup group = new ButtonGroup();
    autoRadio = new RadioField("Automatically download and install updates", group, panel);
    checkRadio = new RadioField("Check and report new updates", group, panel);
    skipRadio = new RadioField("Do not check for new updates", group, panel);
    skipRadio.setEnabled(checkOnStartup);
    lastCheckLabel = WidgetFactory.createLabel(panel);
    lastCheckLabel.setFont(DisplayManager.getDispatcher().getSmallFont());
    if (updatesDisabledBySystem) {
      autoRadio.setEnabled(false);
      checkRadio.setEnabled(false);
      skipRadio.setEnabled(false);
    }

    if (showPreviewOption) {
      previewCheckbox = new CheckBoxField("For Preview versions, automatically download the latest build", panel);
    }

    // Returns null when in-place updates are not allowed, and the section is then left out of the
    // grid.
    GridBuilder inPlaceGrid = createInPlaceSection(panel);

    GridBuilder grid = GridBuilder.create(panel);
    grid.addColumn();
    grid.addFillColumn();
    grid.add(autoRadio, grid.addRow(), 0, 1, 2);
    grid.addSmallGap();
    grid.add(checkRadio, grid.addRow(), 0, 1, 2);
    grid.addSmallGap();
    grid.add(skipRadio, grid.addRow(), 0, 1, 2);
    grid.addLargeGap();
    grid.add(lastCheckLabel, grid.addRow(), 0, 1, 2);
    if (previewCheckbox != null) {
      grid.addLargeGap();
      grid.add(previewCheckbox, grid.addRow(), 0, 1, 2);
    }
    if (inPlaceGrid != null) {
      grid.addLargeGap();
      grid.add(inPlaceGrid, grid.addRow(), 0, 1, 2);
    }
    // Each channel gets a checkbox in a single row; only the first carries the "Notify about"
    // label, the others are separated by spacing, and a small gap is added to the grid per box.
    if (channels.hasChannels()) {
      for (Channel channel : channels.getChannels()) {
        notifyChecks.put(channel, new CheckBoxField(channel.getDisplayName(), panel));
      }
      grid.addLargeGap();
      boolean first = true;
      ControlRow row = ControlRow.createFilled(panel);
      for (CheckBoxField box : notifyChecks.sequencedValues()) {
        if (first) {
          first = false;
          row.addLabeled("Notify about", box);
        }
        else {
          row.addSpacing();
          row.add(box);
        }
        grid.addSmallGap();
      }
      grid.add(row.build(), grid.addRow(), 0, 1, 2);
    }

    // Runs last because it looks up channel checkboxes by key and needs every widget to exist.
    refresh();

    return panel;
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner assigner) {
    autoRadio.attachTo(assigner);
    checkRadio.attachTo(assigner);
    skipRadio.attachTo(assigner);
    if (previewCheckbox != null) {
      previewCheckbox.attachTo(assigner);
    }
    for (CheckBoxField box : notifyChecks.sequencedValues()) {
      box.attachTo(assigner);
    }
    // The two in-place radios are created together, so they are either both null or both set.
    if (inPlaceRadio != null && lightweightRadio != null) {
      inPlaceRadio.attachTo(assigner);
      lightweightRadio.attachTo(assigner);
    }
  }


  public void save() {
    // NONE is saved whenever neither of the first two radios is checked.
    if (autoRadio.isChecked()) {
      settings.setMode(UpdateAction.DOWNLOAD);
    }
    else if (checkRadio.isChecked()) {
      settings.setMode(UpdateAction.REPORT);
    }
    else {
      settings.setMode(UpdateAction.NONE);
    }
    if (previewCheckbox != null) {
      settings.setPreviewAlwaysCheck(previewCheckbox.isChecked());
    }
    // Checked channels are saved in notifyChecks order; with no channels an empty ChannelSet is
    // saved.
    ChannelSet selected = new ChannelSet(notifyChecks.keySet().stream()
                                           .filter((channel) -> notifyChecks.get(channel).isChecked())
                                           .toList());
    settings.setSelectedChannels(selected);
    // Saved only when the in-place section exists; an unchecked in-place radio saves false.
    if (inPlaceRadio != null) {
      settings.setUpgradeInstallation(inPlaceRadio.isChecked());
    }
  }

  private void refresh() {
    UpdateAction mode = settings.getMode();
    // The mode must be one of the three values, as the assertion in the last branch enforces.
    if (mode == UpdateAction.DOWNLOAD) {
      autoRadio.notifyGroup();
    }
    else if (mode == UpdateAction.REPORT) {
      checkRadio.notifyGroup();
    }
    else {
      Assertions.assertTrue(mode == UpdateAction.NONE);
      // NONE selects the skip radio only when checkOnStartup enables it; otherwise automatic
      // download is shown.
      if (checkOnStartup) {
        skipRadio.notifyGroup();
      }
      else {
        autoRadio.notifyGroup();
      }
    }
    Date date = settings.getPrevCheckTime();
    if (date != null) {
      // The date is formatted in US long style before being translated.
      lastCheckLabel.setText(Localization.translateRequired(UpdateTexts.lastCheckMessage(date, DateFormat.getDateInstance(DateFormat.LONG, Locale.US)),
                                                            ComponentKind.label, lastCheckLabel.getParent()));
    }
    if (updatesDisabledBySystem) {
      // Prepended after any date text, so it stands alone when no previous check time exists.
      lastCheckLabel.setText(Localization.translateRequired(
        "Update check has been disabled in the system properties. " + lastCheckLabel.getText(),
        ComponentKind.label, lastCheckLabel.getParent()));
    }

    if (previewCheckbox != null) {
      previewCheckbox.setChecked(settings.isPreviewAlwaysCheck());
    }
    // Every selected channel must be one of the page's channels, since its checkbox is looked up
    // by key.
    for (Channel channel : settings.getSelectedChannels().getChannels()) {
      notifyChecks.get(channel).setChecked(true);
    }

    // Skipped when the section is disabled, which keeps the lightweight selection made in
    // createInPlaceSection.
    if (inPlaceRadio != null && lightweightRadio != null &&
        inPlaceRadio.isEnabled() && lightweightRadio.isEnabled()) {
      if (settings.isUpgradeInstallation()) {
        inPlaceRadio.notifyGroup();
      }
      else {
        lightweightRadio.notifyGroup();
      }
    }
  }

  private @Nullable GridBuilder createInPlaceSection(Composite composite) {
    if (!inPlaceAllowed) return null;

    ButtonGroup group = new ButtonGroup();

    inPlaceRadio = new RadioField("Update " + GitUser.getAuthorEmail() + " application in-place (may require administrator permissions)", group, composite);
    lightweightRadio = new RadioField("Prefer light-weight updates stored in home directory", group, composite);

    String message;
    // In-place updates need checksums and a non-Flatpak platform; otherwise both radios are
    // disabled, lightweight is selected, and the note explains why.
    if (BootloaderHelper.hasChecksums() && !Platform2.isFlatpak()) {
      message = "To manually update in-place use the '...' button located next to the version number in the About dialog.";
    }
    else {
      message = "This " + GitUser.getAuthorEmail() + " bundle does not support in-place updates.";
      inPlaceRadio.setEnabled(false);
      lightweightRadio.setEnabled(false);
      lightweightRadio.notifyGroup();
    }

    GridBuilder grid = new GridBuilder(composite);
    grid.addColumn();
    grid.addFillColumn();
    grid.add(inPlaceRadio, grid.addRow(), 0, 1, 2);
    grid.addSmallGap();
    grid.add(lightweightRadio, grid.addRow(), 0, 1, 2);

    grid.addSmallGap();
    Label label = ControlFactory.createFormattedLabel(message, DisplayManager.getDispatcher().getSmallFont(), composite);
    // The note sits only in the second, filling column, while the radios above it span both
    // columns.
    grid.add(label, grid.addRow(), 1, Alignment.FILL, Alignment.BEGIN);

    return grid;
  }
}
