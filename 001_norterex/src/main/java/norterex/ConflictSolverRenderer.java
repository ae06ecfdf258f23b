/*
 * Renders the command column. An external rule shows a localized "External tool:" label, then the
 * executable name and, in an auxiliary colour, its folder in parentheses. Any other rule shows the
 * built-in solver label. The composite is kept for the localization lookups. compare returns 0 for
 * every pair, so sorting by this column leaves the order unchanged.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ConflictSolverRenderer extends ItemRenderer {
    final Composite composite;
    ConflictSolverRenderer(ConflictSolverPage page, String caption, Composite composite) {
        super(caption);
        this.composite = composite;
    }

    public void renderLine(@NotNull DiffToolRule rule, @NotNull StyledTextSink sink) {
        if (rule.isUseExternal()) {
            sink.getLogger(Localization.translateRequired("External tool:", ComponentKind.label, composite));
            sink.getLogger(" ");
            // The sink must also be a ValueSink, otherwise this cast fails for external rules.
            appendExecutable(rule, (ValueSink) sink);
        } else {
            sink.getLogger(Localization.translateRequired(ConflictSolverStrings.getBuiltInSolverLabel(), ComponentKind.label, composite));
        }
    }

    public int compareSolvers(@NotNull DiffToolRule rule1, @NotNull DiffToolRule rule2, boolean flag) {
        return 0;
    }

    private void appendExecutable(DiffToolRule rule, ValueSink sink) {
        String path = StringUtils.nullToEmpty(rule.getCommand().getCommand());
        // Taking the later of both separators splits both '/' and '\\' paths. For example,
        // "/usr/bin/meld" gives 8, which shows "meld" and then "(/usr/bin)".
        int slashPos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // A separator found only at index 0, as in "/meld", or none at all (-1) shows the whole
        // string. A null command shows as an empty string.
        if (slashPos > 0) {
            sink.getLogger(path.substring(slashPos + 1));
            sink.getLogger(" ");
            sink.setValue("(" + path.substring(0, slashPos) + ")", new ColorValue("table.auxiliary.foregroundDark"));
        } else {
            sink.getLogger(path);
        }
    }

    @Override
    public void render(@NotNull Object rule, @NotNull StyledTextSink sink) {
        renderLine((DiffToolRule) rule, sink);
    }

    @Override
    public int compare(@NotNull Object rule1, @NotNull Object rule2, boolean flag) {
        return compareSolvers((DiffToolRule) rule1, (DiffToolRule) rule2, flag);
    }
}
