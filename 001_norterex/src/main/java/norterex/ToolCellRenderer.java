/*
 * Renders the command column of the rule table: a translated mode prefix followed by the program
 * name, with its directory shown after it in a dimmer color. Rules with no external command show
 * only the built-in compare label. The generic render and compare methods cast their items and
 * delegate to the typed methods.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ToolCellRenderer extends ItemRenderer {
    private final Composite parent;

    public ToolCellRenderer(Composite parent) {
        super(ExternalToolMessages.commandCaption());
        this.parent = parent;
    }

    public void renderTool(@NotNull ExternalFileCompareRule tool, @NotNull StyledTextSink sink) {
        // Two-way rules are shown as diff tools and three-way rules as viewers; anything else is
        // built-in.
        if (tool.isTwoWayCompare()) {
            sink.getLogger(Localization.translateRequired("Diff tool:", ComponentKind.label, this.parent));
            sink.getLogger(" ");
            this.renderPath(tool, sink);
        } else if (tool.isThreeWayCompare()) {
            sink.getLogger(Localization.translateRequired("Viewer:", ComponentKind.label, this.parent));
            sink.getLogger(" ");
            this.renderPath(tool, sink);
        } else {
            sink.getLogger(Localization.translateRequired(FileCompareStrings.builtInCompareLabel(), ComponentKind.label, this.parent));
        }

    }

    public int compareTools(@NotNull ExternalFileCompareRule leftItem, @NotNull ExternalFileCompareRule rightItem, boolean ascending) {
        // Every pair counts as equal, whatever the sort direction.
        return 0;
    }

    private void renderPath(ExternalFileCompareRule tool, ValueSink text) {
        String path = tool.getCommand().getCommand();
        // A rule with no command path adds no text after the prefix.
        if (path != null) {
            // split at the last '/' or '\\'
            int directoryEnd = Math.max(path.lastIndexOf(47), path.lastIndexOf(92));
            // For "/usr/bin/open", directoryEnd is 8, giving "open (/usr/bin)"; a separator only
            // at index 0, as in "/open", fails this test and the whole path is shown.
            if (directoryEnd > 0) {
                String directory = path.substring(0, directoryEnd);
                String file = path.substring(directoryEnd + 1);
                text.getLogger(file);
                text.getLogger(" ");
                text.setValue("(" + directory + ")", new ColorValue("table.auxiliary.foregroundDark"));
            } else {
                text.getLogger(path);
            }

        }
    }

    @Override
    public void render(@NotNull Object item, @NotNull StyledTextSink sink) {
        renderTool((ExternalFileCompareRule) item, sink);
    }

    @Override
    public int compare(@NotNull Object item, @NotNull Object other, boolean ascending) {
        return compareTools((ExternalFileCompareRule) item, (ExternalFileCompareRule) other, ascending);
    }
}
