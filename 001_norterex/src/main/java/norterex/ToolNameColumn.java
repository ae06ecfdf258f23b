/*
 * Table column that shows each rule's file pattern as its text; FileComparatorsPage labels it with
 * the file pattern caption.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolNameColumn extends DelegatingComparator {
    ToolNameColumn(final FileComparatorsPage page, String label) {
        super(label);
    }

    public String toolName(@NotNull ExternalFileCompareRule tool) {
        return tool.getFilePattern();
    }

    @Override
    public String toText(@NotNull Object o) {
        return toolName((ExternalFileCompareRule) o);
    }
}
