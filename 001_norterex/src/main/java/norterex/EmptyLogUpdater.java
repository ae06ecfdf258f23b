/*
 * Answers every log update with a result whose details are false, false and null, ignoring input
 * and flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EmptyLogUpdater implements LogUpdater {
    @NotNull
    @Override
    public LogUpdateResult updateForNewLog(LogUpdateInput input, Flag flag) {
        LogUpdateResult result = () -> new LogUpdateDetails(false, false, null);
        return result;
    }
}
