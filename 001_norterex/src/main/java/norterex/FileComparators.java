/*
 * Holds the ordered list of external compare rules and picks the rule to use for a file name. On
 * first use, when no "fileComparators" group is stored, it builds defaults and writes them out;
 * otherwise it reads the saved rules. Every change goes through setTools, which replaces the list
 * contents and writes the new list back to the same preference group. A lookup walks the list in
 * order and falls back to a private default rule, so callers always get at least one rule.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FileComparators {
    private final List tools;
    private final ExternalFileCompareRule defaultTool;
    private final PrefsGroup persistedTools;

    protected FileComparators(@NotNull PrefsNode stateGroup) {
        this.tools = new ArrayList();
        this.defaultTool = new ExternalFileCompareRule();
        // This check must run before getOrAddGroup, because that call can create the group and the
        // check would then always find it.
        boolean createDefaultTools = stateGroup.findGroup("fileComparators") == null;
        this.persistedTools = stateGroup.getOrAddGroup("fileComparators");
        if (createDefaultTools) {
            List defaultTools = new ArrayList();
            // On macOS the default list begins with a three-way (viewer) rule that opens images
            // with /usr/bin/open, passing the single file placeholder.
            if (Platform2.isMacOs()) {
                ExternalFileCompareRule previewRule = new ExternalFileCompareRule();
                previewRule.setFilePattern("*.gif, *.png, *.jpg");
                previewRule.useThreeWayCompare();
                previewRule.getCommand().setCommand("/usr/bin/open");
                previewRule.getCommand().setParameters(ExternalFileCompareRule.fileVariable.getPlaceholder());
                defaultTools.add(previewRule);
            }

            // A plain new rule always ends the default list.
            defaultTools.add(new ExternalFileCompareRule());
            // Goes through setTools so the defaults are persisted as well as kept in memory.
            this.setTools(defaultTools);
        } else {
            this.tools.addAll(this.persistedTools.readAll(ExternalFileCompareRule::load));
        }

    }

    @NotNull
    public List getTools() {
        // Callers get a read-only view; edits must come back through setTools.
        return Collections.unmodifiableList(this.tools);
    }

    public void setTools(@NotNull List newTools) {
        CollectionUtils.replaceContents(this.tools, newTools);
        if (this.persistedTools != null) {
            this.persistedTools.writeAll(newTools, (tool, section) -> ((ExternalFileCompareRule)tool).save(section));
        }

    }

    @NotNull
    public ExternalFileCompareRule findTool(@NotNull String filename) {
        // toolsMatching never returns an empty list, so this is the first matching rule in list
        // order, or the fallback rule.
        ExternalFileCompareRule tool = (ExternalFileCompareRule) CollectionUtils.getFirst(this.toolsMatching(filename));
        return tool;
    }

    @NotNull
    public List toolsMatching(@NotNull String filename) {
        // The name is made case-safe once, and each rule matches against that form.
        String caseSafeFilename = FileNames.toCaseSafe(filename);
        List result = new ArrayList(this.tools.size());
        Iterator iterator = this.tools.iterator();

        while(iterator.hasNext()) {
            ExternalFileCompareRule tool = (ExternalFileCompareRule)iterator.next();
            if (tool.matches(caseSafeFilename)) {
                result.add(tool);
            }
        }

        // The fallback rule is not part of the editable list and is never saved.
        if (result.isEmpty()) {
            result.add(this.defaultTool);
        }

        return result;
    }
}
