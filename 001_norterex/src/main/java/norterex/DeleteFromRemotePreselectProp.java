/*
 * Boolean setting, false by default and applied without restart; BranchPanelDeleteAction reads it
 * as the initial state of the delete-from-remote check box.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "branches.delete.preselectDeleteFromRemote",
            def = false,
            needsRestart = false,
            desc = "" +
            "When deleting a branch or tag, a confirmation dialog is shown. " +
            "This option defines whether the 'Delete from remote' option will be preselected.")
class DeleteFromRemotePreselectProp extends BooleanProperty {
}
