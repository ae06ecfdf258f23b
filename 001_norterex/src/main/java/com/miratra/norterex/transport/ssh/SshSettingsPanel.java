/*
 * Shows two radio fields in one button group to choose between the system SSH client and the own
 * one, each followed by its description label. createControl must run first because it creates the
 * fields, which stay null until then. It selects the option stored in SshClientOption.
 * saveSettings writes back whether the own-client option is checked, and loadSettings only applies
 * mnemonics to both fields.
 */
package com.miratra.norterex.transport.ssh;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

import norterex.ButtonGroup;
import norterex.ControlFactory;
import norterex.DisplayManager;
import norterex.GridBuilder;
import norterex.MnemonicAssigner;
import norterex.RadioField;

public final class SshSettingsPanel {
    private final SshClientOption settings;
    private RadioField systemClientOption;
    private RadioField ownClientOption;

    public SshSettingsPanel(@NotNull final SshClientOption settings) {
        this.settings = settings;
    }

    public void saveSettings() {
        settings.setUseOwnSshClient(ownClientOption.isChecked());
    }

    public GridBuilder createControl(final Composite parent) {
        ButtonGroup buttonGroup = new ButtonGroup();

        systemClientOption = new RadioField(SshClientLabels.getSystemClientLabel(), buttonGroup, parent);

        ownClientOption = new RadioField(SshClientLabels.getOwnClientLabel(), buttonGroup, parent);

        // notifyGroup on the chosen field selects it within the shared group, so exactly one
        // option starts checked.
        if (settings.isUseOwnSshClient()) {
            ownClientOption.notifyGroup();
        } else {
            systemClientOption.notifyGroup();
        }

        GridBuilder gb = new GridBuilder(parent);

        gb.reset();
        gb.setDefaults();

        gb.nextColumn();
        gb.finishColumn();

        gb.nextColumn();
        gb.finishColumn();

        gb.nextColumn();
        gb.finishColumn();

        gb.nextColumn();

        gb.addRadioField(systemClientOption, 0, 0, 1, 2);
        // The "flexible" description is placed with the system-client option and the "easy" one
        // with the own-client option.
        gb.add(ControlFactory.createFormattedLabel(SshClientLabels.getFlexibleDescription(), DisplayManager.getDispatcher().getDefaultFont(), parent), 2, 1);

        gb.addRadioField(ownClientOption, 4, 0, 1, 2);
        gb.add(ControlFactory.createFormattedLabel(SshClientLabels.getEasyDescription(), DisplayManager.getDispatcher().getDefaultFont(), parent), 6, 1);

        return gb;
    }

    public void loadSettings(final MnemonicAssigner mnemonicAssigner) {
        systemClientOption.applyMnemonics(mnemonicAssigner);
        ownClientOption.applyMnemonics(mnemonicAssigner);
    }
}
