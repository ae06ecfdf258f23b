/*
 * Supplies the text of the arguments column in the diff tool table by giving the command
 * parameters of each rule that calls an external program.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompareToolArgumentsColumn extends DelegatingComparator {
    CompareToolArgumentsColumn(final FileComparatorsPage page, String label) {
        super(label);
    }

    public String commandText(@NotNull ExternalFileCompareRule tool) {
        // A rule that uses neither two-way nor three-way compare runs no external command, so it
        // yields null instead of parameters.
        if (!tool.isTwoWayCompare() && !tool.isThreeWayCompare()) {
            return null;
        } else {
            return tool.getCommand().getParameters();
        }
    }

    @Override
    public String toText(@NotNull Object o) {
        return commandText((ExternalFileCompareRule) o);
    }
}
