/*
 * String setting holding the message template applied after a rollback, with one alternate key;
 * SetWorkingTreeToCommitTask reads it through RollbackToCommitAction.messageTemplateProperty.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class RollbackMessageTemplateProperty extends @QPropDescS(key = "rollback.messageTemplate", alternates = { "rollback.message" }, def = "Rollback to ${sha}", needsRestart = false, desc = "This option configures the commit message set after a rollback command. Use `${message}` and `${sha}` as placeholders for the commit's message and ID. Leave empty to not set any message.") StringProperty {
}
