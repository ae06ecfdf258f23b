/*
 * Shows a "Steps" heading and one CLabel per wizard step, marks the current step with a selected
 * icon and greys out disabled steps. Labels are made once in the constructor from the navigator's
 * step list and kept in a step-to-label map. Each navigator change notification then refreshes
 * every label's enabled state and skin class before moving the highlight.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class StepLabelPanel extends Composite implements ChangeListener2 {

    /**
     * Filled only in the constructor, so every step must already be added to the navigator before
     * this panel is built; refreshStates asserts this.
     */
    private final Map stepLabels = new HashMap();
    private final WizardNavigator navigator;
    /**
     * The label now showing the selected icon, or null before the first highlight.
     */
    private CLabel currentLabel;

    public StepLabelPanel(@NotNull Color background, @NotNull WizardNavigator navigator, @NotNull Composite parent) {
        super(parent, 0);
        this.navigator = navigator;
        setBackground(background);
        ThemeUtils.setSkinClass("inherit", this);

        LayoutBuilder builder = LayoutBuilder.create(this);
        Label headline = WidgetFactory.createTextLabel("Steps", this);
        headline.setBackground(background);
        headline.setFont(DisplayManager.getDispatcher().getFont());
        builder.addControl(headline);
        builder.setSpacing(4);

        for (Iterator iter = navigator.getSteps().iterator(); iter.hasNext(); ) {
            WizardStep step = (WizardStep) iter.next();
            builder.setSpacing(2);
            CLabel label = new CLabel(this, SWT.LEFT);
            DisplayManager.getDispatcher().register(label);
            label.setBackground(background);
            ThemeUtils.setSkinClass("inherit", label);
            // The step name is translated as a dialog headline and passed through
            // MnemonicText.escape before it is shown.
            label.setText(MnemonicText.escape(Localization.translateRequired(step.getName(), ComponentKind.dialogHeadline, parent)));
            label.setImage(Icons.getWizardStepUnselected());
            stepLabels.put(step, label);
            builder.addControl(label);
        }

        updateCurrentHighlight();
        navigator.addListener(this);
    }

    public void refreshStates(WizardNavigator other) {
        for (Iterator iter = navigator.getSteps().iterator(); iter.hasNext(); ) {
            WizardStep step = (WizardStep) iter.next();
            Assertions.assertTrue(stepLabels.containsKey(step));
            CLabel label = (CLabel) stepLabels.get(step);
            boolean enabled = navigator.isStepEnabled(step);
            label.setEnabled(enabled);
            ThemeUtils.setSkinClass(enabled ? "inherit" : "wizard.step.disabled", label);
        }

        updateCurrentHighlight();
    }

    private void updateCurrentHighlight() {
        WizardStep step = navigator.getCurrentStep();
        CLabel label = (CLabel) stepLabels.get(step);

        // Nothing changes while the current step stays the same. A step with no label gives null
        // here, which just clears the old highlight.
        if (label == currentLabel) {
            return;
        }

        if (currentLabel != null) {
            currentLabel.setImage(Icons.getWizardStepUnselected());
        }

        currentLabel = label;

        if (label != null) {
            label.setImage(Icons.getWizardStepSelected());
        }
    }

    @Override
    public void notifyChanged(Object source) {
        refreshStates((WizardNavigator) source);
    }
}
