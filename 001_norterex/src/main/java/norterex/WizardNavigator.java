/*
 * Keeps the ordered list of wizard steps, the set of disabled steps, the control built for each
 * step and the current step. Listeners are notified when the current step or an enabled state
 * changes. Steps are added first, and the first one added becomes current; createStepControls then
 * builds every control once. Previous and next lookups walk the list in order and skip disabled
 * steps.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WizardNavigator {

    private final List steps = new ArrayList();
    private final Set disabledSteps = new HashSet();
    private final Map stepControls = new HashMap();
    private final ChangeNotifier listeners = new ChangeNotifier();
    private WizardStep currentStep;

    public WizardNavigator() {
    }

    public List getSteps() {
        // A read-only view, so steps added later still appear in it.
        return Collections.unmodifiableList(steps);
    }

    public WizardStep getFirstStep() {
        return (WizardStep) steps.getFirst();
    }

    @NotNull
    public WizardStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(@NotNull WizardStep step) {
        currentStep = step;
        // Making a step current also re-enables it.
        disabledSteps.remove(step);
        listeners.fireChanged(this);
    }

    public void createStepControls(@NotNull Composite parent) {
        // Controls may be built only once, and only after at least one step exists.
        Assertions.assertTrue(stepControls.isEmpty());
        Assertions.assertTrue(steps.size() > 0);

        for (Iterator iter = steps.iterator(); iter.hasNext(); ) {
            WizardStep step = (WizardStep) iter.next();
            Control control = step.createControl(parent);
            stepControls.put(step, control);
        }
    }

    public void addStep(@NotNull WizardStep step) {
        Assertions.assertTrue(!steps.contains(step));
        steps.add(step);

        if (currentStep == null) {
            currentStep = step;
        }
    }

    @Nullable
    public WizardStep getPreviousStep(@NotNull WizardStep step) {
        while (true) {
            int index = steps.indexOf(step);

            // An index of 0 means the first step and -1 means a step not in the list; both end the
            // search with null. With steps A, B, C and B disabled, the previous step of C is A.
            if (index < 1) {
                return null;
            }

            step = (WizardStep) steps.get(index - 1);

            if (isStepEnabled(step)) {
                return step;
            }
        }
    }

    @Nullable
    public WizardStep getNextStep(@NotNull WizardStep step) {
        while (true) {
            int index = steps.indexOf(step) + 1;

            // For steps A, B, C with B disabled, the next step of A is C, and the next step of C
            // is null.
            if (index == steps.size()) {
                return null;
            }

            step = (WizardStep) steps.get(index);

            if (isStepEnabled(step)) {
                return step;
            }
        }
    }

    public boolean isStepEnabled(WizardStep step) {
        Assertions.assertTrue(steps.contains(step));
        return !disabledSteps.contains(step);
    }

    public void setStepEnabled(WizardStep step, boolean enabled) {
        Assertions.assertTrue(steps.contains(step));

        if (enabled) {
            disabledSteps.remove(step);
        } else {
            disabledSteps.add(step);
        }

        // Fires on every call, even when the enabled state does not change.
        listeners.fireChanged(this);
    }

    public void addListener(ChangeListener2 listener) {
        listeners.addListener(listener);
    }

    @NotNull
    public Control getStepControl(@NotNull WizardStep step) {
        return (Control) stepControls.get(step);
    }
}
