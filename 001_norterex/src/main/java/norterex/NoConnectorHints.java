/*
 * Hint source returned by ConnectorHints.noHints: every commit is reported unfixed, and both
 * column bounds come back null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class NoConnectorHints implements ConnectorHints {

    @Override
    public boolean isFixed(Object commit) {
        return false;
    }

    @Nullable
    @Override
    public Integer getMinColumn(Object commit) {
        return null;
    }

    @Nullable
    @Override
    public Integer getMaxColumn(Object commit) {
        return null;
    }

}
